/*
 * Shared gate for a one-time action on a given sid. execOption first checks the local
 * UserDingCaiModel record, then network availability, and shows a toast and returns a status code
 * when either blocks the action. Otherwise it starts the subclass's run() on a new thread and
 * records the action locally, so a later call returns HAD_OPTION.
 */
package com.norletix.www.kouyuxiu.tools;

import android.content.Context;
import android.widget.Toast;

import com.norletix.www.kouyuxiu.db.UserDingCaiModel;

/**
 * 用于处理顶踩公用的部分
 *	定义四组常量:
 *	NO_OPTION = 0 表示没有操作，可以进行该操作
 *	HAD_OPTION = 1 表示已经顶或者已经踩了.不能再操作
 *	NO_NETWORK = 2 表示没有网络
 *	NO_LOGIN = 3 未登录情况
 */
public abstract class AbsOption implements Runnable{
	protected Context context = null;
	public static final int NO_OPTION = 0;
	public static final int HAD_OPTION = 1;
	/**
	 * NO_NETWORK and NO_LOGIN are instance fields rather than static, so they are read through an
	 * instance.
	 */
	public final int NO_NETWORK = 2;
	public final int NO_LOGIN = 3;
	protected UserDingCaiModel model = null;
	protected int sid,lessonid;
	private Toast toast = null;
	private UserConfigDatas config = null;
	
	public AbsOption(Context context,int sid,int lessonid) {
		this.context = context;
		this.sid = sid;
		this.lessonid = lessonid;
		model = new UserDingCaiModel(context);
		config = new UserConfigDatas(context);
	}
	
	/**
	 * 执行顶踩功能.该类为抽象类,子类需要实现run()方法.
	 * 可以操作时会在子线程中执行run(),并且本地数据库会增加一条记录.不会再进行
	 * 该项操作
	 * @param flag 执行标识
	 * @return 返回NO_OPTION表示没有操作过，可以继续进行该操作,其他一律不能操作
	 * AbsOption.NO_NETWORK AbsOption.HAD_OPTION
	 */
	public int execOption(int flag) {
		int ret = NO_OPTION;
		if(toast == null) {
			// The toast is created once and later calls only change its text, so repeated calls
			// update one toast instead of creating a new one each time.
			toast = Toast.makeText(context, "", Toast.LENGTH_SHORT);
		}
		if(model.hadDingOrCai(sid)) {//不能继续顶踩
			toast.setText("您已经操作过了!");
			toast.show();
			ret = HAD_OPTION;
		}else {
			if(!NetworkUtils.isNetworkExists(context)) {//无网络
				toast.setText("请检查您的网络连接!");
				toast.show();
				ret = NO_NETWORK;
			}else {
				// The local record is written right after the thread starts and does not wait for
				// run() to finish, so the action counts as done whatever run() later does.
				new Thread(this).start();
				model.setDingOrCai(sid, lessonid, flag);
			}
		}
		return ret;
	}
}
