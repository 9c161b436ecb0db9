/*
 * Binds BaseConstantsFragment to MessageType.Atte, passing false as the second flag.
 */
package com.fennonia.paixin.fragment;

public class ContantsAtteFragment extends BaseConstantsFragment
{
	public ContantsAtteFragment()
	{
		super(MessageType.Atte,false);
	}
}
