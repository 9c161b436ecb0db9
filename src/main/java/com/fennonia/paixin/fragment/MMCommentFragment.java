package com.fennonia.paixin.fragment;

/**
 * The "评论" tab of MyMessageActivity: the comments on my photos. All behavior is in
 * BaseMyMessageFragment; as the first tab it loads at once, like ContantsFriendsFragment.
 */
public class MMCommentFragment extends BaseMyMessageFragment
{
	public MMCommentFragment()
	{
		super(MessageType.Comment,true);
	}
}
