/*
 * Exposes two runner calls: trun starts a new thread on each call that reports a reward through
 * RunnerJNILib, and game_end asks the runner to exit.
 */
package com.velnofen.pics;

import com.yoyogames.runner.RunnerJNILib;

import java.util.concurrent.locks.ReentrantLock;

public class gm_android {
	private final ReentrantLock lock=new ReentrantLock();
	public void trun (final double sc_id) {
		final int scId = (int) sc_id;
		Thread thread = new Thread() {
			@Override
			public void run() {
		        // The lock lets only one of the threads started by this instance run callreward at
		        // a time.
		        lock.lock();
		        try {
		        	RunnerJNILib.callreward(scId,1,"a");
		        }
		        finally {
		        	lock.unlock();
		        }
		   }
		 };
		thread.start();
	}
	public void game_end(){
		RunnerJNILib.ExitApplication();
	}
}
