package com.fennonia.paixin.fragment;

/**
 * The "被赞" tab of MyMessageActivity: the likes on my photos. All behavior is in
 * BaseMyMessageFragment; it loads when its tab is first shown.
 */
public class MMLikeFragment extends BaseMyMessageFragment
{
	public MMLikeFragment()
	{
		super(MessageType.Like,false);
	}
}
