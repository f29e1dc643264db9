/*
 * Runnable that calls meab.js_callback(func, data) and then sleeps interval milliseconds,
 * repeating until isStop becomes nonzero or the thread is interrupted.
 */
package com.calteren.libs.android.core;

public class cThread implements Runnable
{
	private int		interval 	= 	0;
	private	String 	func		=	"";
	private String	data		= 	"";
	private String	threadId	= 	"";
	MEAndroidBridge meab;

	/**
	 * Set from another thread to stop the loop; it is only checked between callback calls.
	 */
	public volatile int	isStop		= 0;

	public cThread(MEAndroidBridge meab, String threadId, String func, String data, int interval)
	{
		this.meab		= meab;
		this.threadId	= threadId;
		this.func		= func;
		this.data		= data;
		this.interval	= interval;
	}
	
	
	public void run()
	{
		while(this.isStop == 0 && !Thread.currentThread().isInterrupted())
		{
			try
			{
				this.meab.js_callback(this.func, this.data);
				Thread.sleep(this.interval);
			}
			catch(InterruptedException e)
			{
				break;
			}
		}
	}

}
