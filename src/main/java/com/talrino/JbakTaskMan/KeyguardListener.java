/*
 * Keyguard exit callback that keeps a service reference but ignores the result.
 */
package com.talrino.JbakTaskMan;

import android.app.KeyguardManager;

final class KeyguardListener implements KeyguardManager.OnKeyguardExitResult
{
	private AccessService service;

	KeyguardListener(AccessService service)
	{
		this.service = service;
	}

	@Override
	public final void onKeyguardExitResult(boolean success)
	{
	}
}
