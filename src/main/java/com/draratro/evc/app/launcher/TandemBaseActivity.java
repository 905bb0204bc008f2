/*
 * Base Activity that ties a TandemService connection and status broadcasts to the resume/pause
 * cycle and turns both into abstract callbacks for subclasses. onResume binds the connection with
 * messageHandler and registers statusReceiver, and onPause undoes both. Service readiness and
 * broadcast events all arrive as messages on messageHandler, which dispatches them to
 * onServiceReady, onDeviceConnected, onDisconnected or onConnectError.
 */
package com.draratro.evc.app.launcher;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Message;

import com.draratro.evc.app.launcher.actionbar.ActionBarFragmentActivity;
import com.draratro.evc.app.launcher.util.ReceiverUtil;

public abstract class TandemBaseActivity extends ActionBarFragmentActivity
{
	private static final String TAG = TandemBaseActivity.class.getSimpleName();

	/**
	 * These share messageHandler's switch with TandemServiceConnection.ServiceState.CONNECT, so
	 * that constant must differ from 1, 2 and 3, since Java rejects duplicate case labels.
	 */
	private final int MSG_DISCONNECT = 1;
	private final int MSG_CONNECT = 2;
    private final int MSG_CONNECT_ERROR = 3;

    public void launchInterrupt(Intent intent)
	{
        // Rewrites the caller's intent: the class and action are replaced, and setFlags drops any
        // flags set earlier. The intent is then started in a new task.
        intent.setClass(this.getApplicationContext(), TandemActivity.class);
		intent.setAction("com.draratro.evc.app.launcher.action.INTERRUPT");
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);

		this.startActivity(intent);
	}

    private int connectState = 1; // 1 - none, 2 - connect requested, 3 - service ready

    private TandemServiceConnection connectionHolder = new TandemServiceConnection();

    /**
     * Created with no Looper argument, so posted Runnables run on the thread that constructed the
     * activity.
     */
    private Handler handler = new Handler();

    protected boolean post(Runnable runnable) {
        return handler.post(runnable);
    }

    public abstract void onServiceReady(TandemService ts);

    public abstract void onDeviceConnected(Shortcut s);

	public abstract void onDisconnected();

	public abstract void onConnectError();

	protected TandemService getService()
    {
        return connectionHolder.getService();
    }

	@Override
	public void onBackPressed() {
		super.onBackPressed();

	}

	@Override
	protected void onDestroy()
	{	
		// The Activity lifecycle runs onPause before onDestroy, so the unbind has already used
		// connectionHolder by this point.
		connectionHolder = null;
		super.onDestroy();		
	}

	@Override
	protected void onPause()
	{	
		super.onPause();
        this.getApplicationContext().unregisterReceiver(statusReceiver);
        connectionHolder.unbind(this.getApplicationContext());
        // Resetting to 1 means a ServiceState.CONNECT message that arrives after pause is ignored.
        connectState = 1;
	}

    private BroadcastReceiver statusReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The ConnectEx extra of a ConnectStatus broadcast is mapped as follows: Connect gives
            // MSG_CONNECT, Disconnect or a missing extra gives MSG_DISCONNECT, and any other value
            // sends nothing.
            if(intent.getAction().equals("com.draratro.evc.app.launcher.HU ConnectStatus") )
            {
                final String action= intent.getStringExtra("com.draratro.evc.app.launcher.HU ConnectEx");
                if (action!=null)
                {
                    if (action.equals("com.draratro.evc.app.launcher.HU Connect"))
                    {
                        messageHandler.obtainMessage(MSG_CONNECT).sendToTarget();
                    }
                    else if (action.equals("com.draratro.evc.app.launcher.HU Disconnect"))
                    {
                        messageHandler.obtainMessage(MSG_DISCONNECT).sendToTarget();
                    }
                }
                else
                {
                    messageHandler.obtainMessage(MSG_DISCONNECT).sendToTarget();
                }
            }
            else if(true==intent.getAction().equals("com.draratro.evc.app.launcher.HU Client Connect Error"))
            {
                messageHandler.obtainMessage(MSG_CONNECT_ERROR).sendToTarget();
            }
        }
    };

    private Handler messageHandler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
        	try
        	{
	        	switch (msg.what)
	        	{
					case TandemServiceConnection.ServiceState.CONNECT: // service connection ready
					{
		                // Acts only in state 2, so a CONNECT after onPause, or a repeated CONNECT
		                // before the next resume, does not call onServiceReady again.
		                if (2 == connectState)
		                {
		                    connectState = 3;
                            onServiceReady(connectionHolder.getService());
		                }

					}
					break;

					case MSG_CONNECT:
	                {
                        // getLauncherListener() may return null. Any NullPointerException in this
                        // handler is caught and logged instead of crashing.
                        Shortcut item = connectionHolder.getLauncherListener().getSelected();
	                    onDeviceConnected(item);
	                }
	                break;

					case MSG_DISCONNECT:
					{
						onDisconnected();
					} 
					break;

                    case MSG_CONNECT_ERROR:
                    {
                        onConnectError();
                    }
                    break;

					default:
					break;
	        	}
        	}
        	catch(NullPointerException e)
        	{
        		e.printStackTrace();
        	}
        }
    };

    @Override
    protected void onResume()
    {
        super.onResume();
        connectionHolder.bind(getApplicationContext(), messageHandler);
        connectState = 2; // connect requested

        final IntentFilter filter = new IntentFilter("com.draratro.evc.app.launcher.HU ConnectStatus");
        filter.addAction("com.draratro.evc.app.launcher.HU Client Connect Error");
        // Registered on the application context to match the unregister call in onPause.
        ReceiverUtil.registerAppReceiver(this.getApplicationContext(), statusReceiver, filter);
    }
}
