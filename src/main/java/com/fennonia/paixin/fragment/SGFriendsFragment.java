package com.fennonia.paixin.fragment;

public class SGFriendsFragment extends BaseSGFragment
{
	public SGFriendsFragment()
	{
		// The "发好友" tab of SwapGroupActivity: loads when first shown. All behavior is in
		// BaseSGFragment.
		super(SGType.Friends,false);
	}
}
