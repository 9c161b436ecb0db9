package com.fennonia.paixin.fragment;

public class SGNearFragment extends BaseSGFragment
{
	public SGNearFragment()
	{
		// The "发附近" tab of SwapGroupActivity, its first: loads at once, like the first tab of
		// ConstantActivity. All behavior is in BaseSGFragment.
		super(SGType.Near,true);
	}
}
