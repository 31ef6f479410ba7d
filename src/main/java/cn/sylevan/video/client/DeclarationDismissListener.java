package cn.sylevan.video.client;

import android.content.DialogInterface;

class DeclarationDismissListener implements DialogInterface.OnClickListener
{
	final MainActivity activity;
	private final boolean refreshOnDismiss;

	DeclarationDismissListener(MainActivity activity, boolean refreshOnDismiss)
	{
		this.activity = activity;
		this.refreshOnDismiss = refreshOnDismiss;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) 
	{
		dialog.dismiss();
		if(refreshOnDismiss)
			activity.acceptDeclaration();
	}
}
