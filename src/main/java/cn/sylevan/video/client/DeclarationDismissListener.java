/*
 * Dialog button listener that always dismisses the dialog and then, only when built with
 * acceptOnDismiss true, tells the main activity the declaration was accepted.
 */
package cn.sylevan.video.client;

import android.content.DialogInterface;

class DeclarationDismissListener implements DialogInterface.OnClickListener
{
	final MainActivity activity;
	private final boolean acceptOnDismiss;

	DeclarationDismissListener(MainActivity activity, boolean acceptOnDismiss)
	{
		this.activity = activity;
		this.acceptOnDismiss = acceptOnDismiss;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) 
	{
		dialog.dismiss();
		if(acceptOnDismiss)
			activity.acceptDeclaration();
	}
}
