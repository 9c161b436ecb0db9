/*
 * Binds BaseConstantsFragment to MessageType.Friends, passing true as the second flag.
 */
package com.fennonia.paixin.fragment;

public class ContantsFriendsFragment extends BaseConstantsFragment {
	public ContantsFriendsFragment()
	{
		super(MessageType.Friends,true);
	}
}
