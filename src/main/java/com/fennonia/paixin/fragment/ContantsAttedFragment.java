/*
 * Binds BaseConstantsFragment to MessageType.Atted, passing false as the second flag.
 */
package com.fennonia.paixin.fragment;

public class ContantsAttedFragment extends BaseConstantsFragment
{
	public ContantsAttedFragment()
	{
		super(MessageType.Atted,false);
	}
}
