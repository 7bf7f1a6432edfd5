/*
 * Holds state shared by the activities: the stage being entered, six stage-open flags and static
 * lesson counters.
 */
package com.norletix.www.kouyuxiu;

import android.app.Application;

public class KouYuXiuApplication extends Application {

	public static int lessonProgress = 1;
	public static int lessonLength = 10;
	private int contextStage;
	private boolean[] stagesOver = new boolean[6];

	public int getContextStage() {
		return contextStage;
	}
	public void setContextStage(int contextStage) {
		this.contextStage = contextStage;
	}
	public void setStageStatus(int stageid, boolean ok) {
		this.stagesOver[stageid] = ok;
	}

	public boolean[] getStagesStatus() {
		return this.stagesOver;
	}

	public void openStage(int stageid) {
		// Takes a 1-based stage number, unlike setStageStatus, which takes the 0-based index.
		this.stagesOver[stageid -1] = true;
	}
}
