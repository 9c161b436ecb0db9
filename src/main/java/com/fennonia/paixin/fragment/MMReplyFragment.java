package com.fennonia.paixin.fragment;

/**
 * The "回复" tab of MyMessageActivity: the replies to my comments. All behavior is in
 * BaseMyMessageFragment; it loads when its tab is first shown.
 */
public class MMReplyFragment extends BaseMyMessageFragment
{
	public MMReplyFragment()
	{
		super(MessageType.Reply,false);
	}
}
