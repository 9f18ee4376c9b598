package com.talrino.JbakTaskMan;

import android.app.KeyguardManager;

final class KeyguardListener implements KeyguardManager.OnKeyguardExitResult
{
	private AccessService s;

	KeyguardListener(AccessService service)
	{
		this.s = service;
	}

	@Override
	public final void onKeyguardExitResult(boolean success)
	{
	}
}
