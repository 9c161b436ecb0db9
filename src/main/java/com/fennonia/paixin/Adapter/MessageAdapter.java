/*
 * Binds the messages of one chat conversation, taken from the EMChatManager singleton by user
 * name, to list rows for text, image, location and FILE messages, with FILE bodies shown as
 * animated GIFs and each type split into sent and received layouts. getView builds or reuses a
 * row, fills a ViewHolder, marks received messages read, sets the avatar and its click, then hands
 * off to a per-type handler that fills the content and starts sending any outgoing message that
 * has not yet been sent. Text messages carry a "type" attribute that selects a plain, swap or news
 * layout. The shared fields type and listNews are written in createViewByMessage and
 * handleTextMessage and read later in the same getView pass, so those calls must keep their order.
 * SDK and download callbacks arrive off the main thread and reach views only through
 * activity.runOnUiThread; user actions and swap steps go out through the OnSwapBtnCilstener given
 * to the constructor.
 */
package com.fennonia.paixin.Adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.text.Spannable;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.TextView.BufferType;
import android.widget.Toast;

import com.easemob.EMCallBack;
import com.easemob.chat.EMChatConfig;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMMessage;
import com.easemob.chat.EMMessage.ChatType;
import com.easemob.chat.EMMessage.Status;
import com.easemob.chat.EMMessage.Type;
import com.easemob.chat.FileMessageBody;
import com.easemob.chat.ImageMessageBody;
import com.easemob.chat.LocationMessageBody;
import com.easemob.chat.NormalFileMessageBody;
import com.easemob.chat.TextMessageBody;
import com.easemob.cloud.CloudOperationCallback;
import com.easemob.cloud.HttpFileManager;
import com.easemob.util.DateUtils;
import com.easemob.util.EMLog;
import com.easemob.util.LatLng;
import com.fennonia.paixin.Activity.MapActivity;
import com.fennonia.paixin.Activity.ShowBigImage;
import com.fennonia.paixin.Application.PXApplication;
import com.fennonia.paixin.R;
import com.fennonia.paixin.Task.GifAsyncTask;
import com.fennonia.paixin.Task.LoadImageTask;
import com.fennonia.paixin.Util.CacheFileMap;
import com.fennonia.paixin.Util.ChatImageCache;
import com.fennonia.paixin.Util.Extras;
import com.fennonia.paixin.Util.FileUtils;
import com.fennonia.paixin.Util.ImageUtils;
import com.fennonia.paixin.Util.JsonUtils;
import com.fennonia.paixin.Util.SmileUtils;
import com.fennonia.paixin.Util.UilUtils;
import com.fennonia.paixin.model_data.MessageNews;
import com.fennonia.paixin.model_data.UserDataModel;
import com.makeramen.RoundedImageView;

import java.io.File;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import pl.droidsonroids.gif.GifImageButton;

/**
 * 消息Adapter  聊天和消息
 */
public class MessageAdapter extends BaseAdapter {

    /**
     * Log tag used by the Log calls in showDownloadImageProgress and sendPictureMessage.
     */
    private static final String TAG = "MessageAdapter";

    /**
     * Value of a text message's "type" attribute that makes the row a news card;
     * createViewByMessage, handleTextMessage and the long-click wiring in getView test it.
     */
    public static final String MESSAGE_TYPE_NEWS = "news";

    /**
     * View type ids returned by getItemViewType. They must stay in the range 0 to
     * getViewTypeCount() - 1, which is 0..7, or the ListView's recycler cannot index them.
     */
    private static final int MESSAGE_TYPE_RECV_TXT = 0;
    private static final int MESSAGE_TYPE_SENT_TXT = 1;
    private static final int MESSAGE_TYPE_SENT_IMAGE = 2;
    private static final int MESSAGE_TYPE_RECV_IMAGE = 3;
    private static final int MESSAGE_TYPE_SENT_LOCATION = 4;
    private static final int MESSAGE_TYPE_RECV_LOCATION = 5;
    private static final int MESSAGE_TYPE_SENT_FILE_GIFEMOTE = 6;
    private static final int MESSAGE_TYPE_RECV_FILE_GIFEMOTE = 7;

    /**
     * Passed as the remote directory to showImageView when a sent image's local file is missing on
     * disk.
     */
    public static final String IMAGE_DIR = "chat/image/";

    /**
     * Avatar path of the other party; received rows load it through getCacheHead only when it is
     * non-null.
     */
    private String headPath;
    /**
     * Conversation id: the constructor uses it to fetch the conversation, and getCacheSwapOt uses
     * it to name a per-chat temp folder.
     */
    private String username;
    /**
     * Handed unchanged to every onLongClick callback.
     */
    private String nick;
    private Context context;
    /**
     * Same object as context after a cast, so the constructor throws ClassCastException unless it
     * gets an Activity; it is used for runOnUiThread, toasts and startActivity.
     */
    private Activity activity;


    private LayoutInflater inflater;
    /**
     * Source of every count and item: adapter positions index straight into this conversation.
     */
    private EMConversation conversation;

    /**
     * Receives avatar clicks, long clicks and every swap step; getView calls it without a null
     * check.
     */
    private OnSwapBtnCilstener onSwapListener;

    /**
     * Holds headCaches, the avatar bitmap map read by getCacheHead and addCachePic.
     */
    private PXApplication app;

    //显示图的大小
    private int size = 93;
    /**
     * 50 dp converted to pixels by ImageUtils; the size requested when an avatar has to be
     * downloaded.
     */
    private int avatarSize = ImageUtils.dp2px(50f);

    //当前消息的type属性
    private String type = "@";

    /**
     * Parsed news items of the text message most recently inflated as a news row, or null.
     * handleTextMessage reads it in the same pass and may remove its first item.
     */
    private List<MessageNews> listNews;

    /**
     * The conversation is looked up once here, so the adapter stays tied to this username for its
     * lifetime.
     */
    public MessageAdapter(Context context, String username, String nick, String head,
                          OnSwapBtnCilstener onSwapListener) {
        this.username = username;
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        // Throws ClassCastException if the caller passes a non-Activity context.
        this.activity = (Activity) context;
        this.conversation = EMChatManager.getInstance().getConversation(username);
        this.headPath = head;
        this.onSwapListener = onSwapListener;
        this.nick = nick;
        this.app = PXApplication.getInstance();
    }

    /**
     * 获取item数
     */
    public int getCount() {
        // Row count equals the conversation's message count, so valid positions run from 0 to
        // count - 1.
        return conversation.getMsgCount();
    }

    /**
     * 获取item
     */
    public EMMessage getItem(int position) {
        // getView uses this too, so an item and its view type always come from the same
        // conversation lookup.
        return conversation.getMessage(position);
    }

    /**
     * 获取item id
     */
    public long getItemId(int position) {
        // The id is just the position, so it changes whenever messages are inserted ahead of a
        // row.
        return position;
    }

    /**
     * Maps the message type and direction to an id; for example a received IMAGE gives 3 and a
     * sent FILE gives 6. Any other type returns -1, which AdapterView treats as
     * ITEM_VIEW_TYPE_IGNORE, so such rows are not recycled.
     */
    public int getItemViewType(int position) {
        EMMessage message = conversation.getMessage(position);
        if (message.getType() == Type.TXT) {
            return message.direct == EMMessage.Direct.RECEIVE ? MESSAGE_TYPE_RECV_TXT : MESSAGE_TYPE_SENT_TXT;
        }
        if (message.getType() == Type.IMAGE) {
            return message.direct == EMMessage.Direct.RECEIVE ? MESSAGE_TYPE_RECV_IMAGE : MESSAGE_TYPE_SENT_IMAGE;
        }
        if (message.getType() == Type.LOCATION) {
            return message.direct == EMMessage.Direct.RECEIVE ? MESSAGE_TYPE_RECV_LOCATION
                    : MESSAGE_TYPE_SENT_LOCATION;
        }
        if (message.getType() == Type.FILE) {
            return message.direct == EMMessage.Direct.RECEIVE ? MESSAGE_TYPE_RECV_FILE_GIFEMOTE
                    : MESSAGE_TYPE_SENT_FILE_GIFEMOTE;
        }
        return -1;
    }

    public int getViewTypeCount() {
        // Eight ids, 0..7, one for each direction of the four supported message types.
        return 8;
    }

    /**
     * Binds one row in fixed steps: view and holder, read and delivery marks, avatar, per-type
     * content, timestamp, then long clicks. The long clicks are set last so they replace the
     * placeholder listeners the handlers install.
     */
    public View getView(final int position, View convertView, ViewGroup parent) {
        final EMMessage message = getItem(position);

        // One view type covers plain, swap and news text layouts, so a recycled text view could
        // have the wrong layout. Dropping it also makes createViewByMessage run on every text
        // bind, which refreshes type and listNews for this message.
        if (message.getType() == Type.TXT) {
            convertView = null;
        }
        message.getChatType();

        final ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            // Inflates the layout for this type and direction; for text it also sets the type
            // field and, for news, listNews.
            convertView = createViewByMessage(message);
            if (message.getType() == Type.IMAGE) {
                // Each lookup block sits in a try whose catch is empty. If a cast throws, the
                // holder fields after it stay null and binding goes on.
                try {
                    holder.photo = (RoundedImageView) convertView.findViewById(R.id.chat_row_send_photo);
                    holder.head = (ImageView) convertView.findViewById(R.id.chat_row_head);
                    holder.content = (TextView) convertView.findViewById(R.id.chat_row_percent);
                    holder.progress = (ProgressBar) convertView.findViewById(R.id.chat_row_progress);
                    holder.failed = (TextView) convertView.findViewById(R.id.chat_row_failed);
                    holder.userid = (TextView) convertView.findViewById(R.id.chat_row_userid);
                } catch (Exception e) {
                }
            } else if (message.getType() == Type.TXT) {
                try {
                    holder.head = (ImageView) convertView.findViewById(R.id.chat_row_head);
                    holder.progress = (ProgressBar) convertView.findViewById(R.id.chat_row_progress);
                    holder.failed = (TextView) convertView.findViewById(R.id.chat_row_failed);
                    holder.userid = (TextView) convertView.findViewById(R.id.chat_row_userid);
                    // Reads the same attribute createViewByMessage just read; the default "@"
                    // marks a message with no type attribute, which then gets the plain layout.
                    type = message.getStringAttribute("type", "@");
                    if (MESSAGE_TYPE_SWAP.equals(type)) {
                        // Swap images are forced to a square of size dp; with size 93 both are 93
                        // dp by 93 dp, converted to pixels by Extras.dip2px.
                        LayoutParams param0 = new LayoutParams(Extras.dip2px(context, size), Extras.dip2px(context, size));
                        holder.swap_msg = (TextView) convertView.findViewById(R.id.swap_msg);
                        holder.imageMy = (ImageView) convertView.findViewById(R.id.image_my);
                        holder.imageOther = (ImageView) convertView.findViewById(R.id.image_other);
                        holder.imageMy.setLayoutParams(param0);
                        holder.imageOther.setLayoutParams(param0);
                    } else if (MESSAGE_TYPE_NEWS.equals(type)) {
                        // News rows get their own fields; content, failed and the rest used by
                        // plain text stay unset for them.
                        holder.mes_news_content = (TextView) convertView.findViewById(R.id.mes_news_content);
                        holder.mes_news_image = (ImageView) convertView.findViewById(R.id.mes_news_image);
                        holder.mes_news_date = (TextView) convertView.findViewById(R.id.mes_news_date);
                        holder.mes_news_des = (TextView) convertView.findViewById(R.id.mes_news_des);
                        holder.mes_news_title = (TextView) convertView.findViewById(R.id.mes_news_title);
                        holder.mes_news_list = (ListView) convertView.findViewById(R.id.mes_news_list);
                    } else {
                        // Plain text rows keep their message text in content.
                        holder.content = (TextView) convertView.findViewById(R.id.chat_row_content);
                    }
                } catch (Exception e) {
                }
            } else if (message.getType() == Type.LOCATION) {
                try {
                    holder.photo = (RoundedImageView) convertView.findViewById(R.id.chat_row_send_photo);
                    holder.head = (ImageView) convertView.findViewById(R.id.chat_row_head);
                    holder.progress = (ProgressBar) convertView.findViewById(R.id.chat_row_progress);
                    holder.failed = (TextView) convertView.findViewById(R.id.chat_row_failed);
                    holder.userid = (TextView) convertView.findViewById(R.id.chat_row_userid);
                } catch (Exception e) {
                }
            } else if (message.getType() == Type.FILE) {
                try {
                    holder.head = (ImageView) convertView.findViewById(R.id.chat_row_head);
                    holder.content = (TextView) convertView.findViewById(R.id.chat_row_percent);
                    holder.progress = (ProgressBar) convertView.findViewById(R.id.chat_row_progress);
                    holder.failed = (TextView) convertView.findViewById(R.id.chat_row_failed);
                    holder.userid = (TextView) convertView.findViewById(R.id.chat_row_userid);
                    holder.gif = (GifImageButton) convertView.findViewById(R.id.chat_row_send_gif);
                } catch (Exception e) {
                }
            }
            // The tag keeps the holder so a recycled non-text row skips all of the findViewById
            // calls above.
            convertView.setTag(holder);
        } else {
            // Reached only for non-text rows, because text rows cleared convertView above.
            holder = (ViewHolder) convertView.getTag();
        }
        // For sent rows the read and delivered views are looked up on every bind and null-checked,
        // since not every layout has to contain them.
        if (message.direct == EMMessage.Direct.SEND) {
            holder.readed = (TextView) convertView.findViewById(R.id.chat_row_read);
            holder.delivered = (TextView) convertView.findViewById(R.id.chat_row_delivered);
            if (holder.readed != null) {
                // An acked message shows the read mark in place of the delivered mark. Otherwise
                // FAIL shows the failed mark and any other status shows delivered.
                if (message.isAcked) {
                    if (holder.delivered != null) {
                        holder.delivered.setVisibility(View.INVISIBLE);
                    }
                    holder.readed.setVisibility(View.VISIBLE);
                } else {
                    holder.readed.setVisibility(View.INVISIBLE);
                    if (holder.delivered != null) {
                        if (message.status == Status.FAIL) {// 显示发送失败
                            holder.delivered.setVisibility(View.INVISIBLE);
                            holder.failed.setVisibility(View.VISIBLE);
                        } else {
                            holder.delivered.setVisibility(View.VISIBLE);
                            holder.failed.setVisibility(View.INVISIBLE);
                        }
                    }
                }
            }
            // Sent rows show the signed-in user's avatar from UserDataModel; nothing is loaded
            // when it has none.
            if (UserDataModel.getUser().avatar != null) {
                getCacheHead(holder, UserDataModel.getUser().avatar);
            }
            // The listener is replaced on each bind, so a recycled row never keeps a click meant
            // for another message.
            holder.head.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    onSwapListener.toMine();
                }
            });
        } else {
            try {
                // Each bind of a received row acks it as read with the SDK and sets isAcked. An
                // exception from either step is printed, and the avatar wiring after it is then
                // skipped for that bind.
                EMChatManager.getInstance().ackMessageRead(message.getFrom(), message.getMsgId());
                message.isAcked = true;
                // Text rows whose type is news get no avatar click or avatar image.
                if (message.getType() != Type.TXT || !MESSAGE_TYPE_NEWS.equals(type)) {
                    // For non-text rows the first test already passes, so a type value left by an
                    // earlier text row has no effect on them.
                    holder.head.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            onSwapListener.toOther();
                        }
                    });
                    if (headPath != null) {
                        getCacheHead(holder, headPath);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Each handler fills the type-specific views and, for outgoing messages, shows or drives
        // the send state.
        switch (message.getType()) {
            // 根据消息type显示item
            case IMAGE: // 图片
                handleImageMessage(message, holder, position, convertView);
                break;
            case TXT: // 文本
                handleTextMessage(message, holder, position);
                break;
            case LOCATION: // 地理位置
                handleLocationMessage(message, holder, position, convertView);
                break;
            case FILE: //文件
                handleFileMessage(message, holder, position, convertView);
            default:
                // not supported
        }
        // Every row layout must contain chat_row_timestamp; the code dereferences it without a
        // null check.
        TextView timestamp = (TextView) convertView.findViewById(R.id.chat_row_timestamp);
        // The first row always shows its time because there is no earlier message to compare with.
        if (position == 0) {
            timestamp.setText(DateUtils.getTimestampString(new Date(message.getMsgTime())));
            timestamp.setVisibility(View.VISIBLE);
        } else {
            // 和上一条消息的时间相近时不显示时间
            EMMessage prevMessage = conversation.getMessage(position - 1);
            // DateUtils.isCloseEnough compares this message's time with the previous one; when
            // they are close the row hides its timestamp, so a run of quick messages shows a
            // single time.
            if (DateUtils.isCloseEnough(message.getMsgTime(), prevMessage.getMsgTime())) {
                timestamp.setVisibility(View.GONE);
            } else {
                timestamp.setText(DateUtils.getTimestampString(new Date(message.getMsgTime())));
                timestamp.setVisibility(View.VISIBLE);
            }
        }
        /**
         * 设置长按事件监听
         */
        if (message.getType() == Type.TXT) {
            if (MESSAGE_TYPE_SWAP.equals(type)) {
                // Both swap images report the same message and position, so a long press on either
                // one triggers the same action.
                holder.imageMy.setOnLongClickListener(new OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        onSwapListener.onLongClick(message, position, nick, false);
                        return true;
                    }
                });
                holder.imageOther.setOnLongClickListener(new OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        onSwapListener.onLongClick(message, position, nick, false);
                        return true;
                    }
                });
            } else if (MESSAGE_TYPE_NEWS.equals(type)) {
                holder.mes_news_content.setOnLongClickListener(new OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        onSwapListener.onLongClick(message, position, nick, false);
                        return true;
                    }
                });
            } else {
                // Replaces the no-op long click that handleTextMessage has just set on content.
                holder.content.setOnLongClickListener(new OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        onSwapListener.onLongClick(message, position, nick, true);
                        return true;
                    }
                });
            }
        } else if (message.getType() == Type.IMAGE) {
            // Replaces the no-op long click that handleImageMessage sets on the photo.
            holder.photo.setOnLongClickListener(new OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    onSwapListener.onLongClick(message, position, nick, false);
                    return true;
                }
            });
        } else if (message.getType() == Type.LOCATION) {
            // Location rows keep their map view under the photo id, so the long press goes on the
            // same view that MapClickListener uses.
            holder.photo.setOnLongClickListener(new OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    onSwapListener.onLongClick(message, position, nick, false);
                    return true;
                }
            });
        } else if (message.getType() == Type.FILE) {
            // Uses the gif button looked up for FILE rows.
            holder.gif.setOnLongClickListener(new OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    onSwapListener.onLongClick(message, position, nick, false);
                    return true;
                }
            });
        }
        // For text rows this is always a newly inflated view, even when a recycled one was passed
        // in.
        return convertView;
    }

    /**
     * 根据消息内容和消息类型获取消息Item View
     * 这里当消息的新闻走的是另外的types，自己书写第三方自定义的type扩建消息机制
     */
    private View createViewByMessage(EMMessage message) {
        // attr is true for received messages and picks between the received and sent layouts
        // below.
        boolean attr = message.direct == EMMessage.Direct.RECEIVE;
        View view = null;
        switch (message.getType()) {
            case IMAGE:
                // Layouts are inflated without a parent. Android then ignores the root's layout_*
                // attributes, and the ListView assigns its own layout params.
                view = attr ? inflater.inflate(R.layout.row_received_picture, null) : inflater.inflate(
                        R.layout.row_sent_picture, null);
                break;
            case LOCATION:
                view = message.direct == EMMessage.Direct.RECEIVE ? inflater.inflate(
                        R.layout.row_received_location, null) : inflater.inflate(R.layout.row_sent_location, null);
                break;
            case FILE:
                view = message.direct == EMMessage.Direct.RECEIVE ? inflater.inflate(
                        R.layout.row_received_gif, null) : inflater.inflate(R.layout.row_sent_gif, null);
                break;
            // TXT and any unlisted type land here, so the text "type" attribute decides the
            // layout.
            default:
                // Writes the shared field that getView and handleTextMessage read next in the same
                // pass.
                type = message.getStringAttribute("type", "@");
                if (MESSAGE_TYPE_SWAP.equals(type)) {
                    view = attr ? inflater
                            .inflate(R.layout.row_received_swap, null) : inflater
                            .inflate(R.layout.row_sent_swap,
                                    null);
                } else if (MESSAGE_TYPE_NEWS.equals(type)) {
                    // The "news" attribute carries the news items as a JSON string; "@" means the
                    // attribute is missing.
                    String news = message.getStringAttribute("news", "@");
                    if (!"@".equals(news)) {
                        // Zero or one parsed item, or a null parse result, gives the single-card
                        // layout; two or more give the multi layout. For example three items
                        // inflate row_news_message_mul.
                        listNews = JsonUtils.jsonObject2MessageNews(news);
                        if (listNews == null || listNews.size() <= 1) {
                            view = inflater.inflate(R.layout.row_news_message, null);
                        } else {
                            view = inflater.inflate(R.layout.row_news_message_mul, null);
                        }
                    } else {
                        // Clears the list so handleTextMessage does not reuse the items of an
                        // earlier news row.
                        listNews = null;
                        view = inflater.inflate(R.layout.row_news_message, null);
                    }

                } else {
                    view = attr ? inflater.inflate(R.layout.row_received_message, null)
                            : inflater.inflate(R.layout.row_sent_message, null);
                }

        }
        return view;
    }

    /**
     * 文本消息
     */
    private void handleTextMessage(final EMMessage message, final ViewHolder holder, final int position) {
        TextMessageBody txtBody = (TextMessageBody) message.getBody();
        // "@" marks a missing URL. The plain URLs open full images through swapBigImag, and the
        // "2" variants feed the thumbnails loaded by getCacheSwapMy and getCacheSwapOt.
        String selfurl = message.getStringAttribute("selfurl", "@");
        String selfurl2 = message.getStringAttribute("selfurl2", "@");
        String otherurl = message.getStringAttribute("otherurl", "@");
        String otherurl2 = message.getStringAttribute("otherurl2", "@");
        // Becomes 1 once the other side's image is known; getCacheSwapOt puts it in front of the
        // cache key.
        int trace = 0;
        type = message.getStringAttribute("type", "@");
        if (MESSAGE_TYPE_SWAP.equals(type)) {
            // With no own image yet, tapping the own image slot calls swap(message) so the
            // listener can start the user's side of the exchange.
            if ("@".equals(selfurl)) {
                holder.swap_msg.setText("对方已经上传图片");
                holder.imageMy.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onSwapListener.swap(message);
                    }
                });
            } else {
                // The own image is known here. The other image becomes clickable only when
                // otherurl is set, and that case also sets trace to 1.
                if (otherurl.equals("@")) {
                    holder.swap_msg.setText("等待对方上传图片");
                } else {
                    trace = 1;
                    holder.swap_msg.setText("点击查看详情");
                    holder.imageOther.setClickable(true);
                    holder.imageOther.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View arg0) {
                            onSwapListener.swapBigImag(FileUtils.regHttp(otherurl));
                        }
                    });
                }
                // When the own URL is known, tapping the own image opens it full size through
                // swapBigImag.
                holder.imageMy.setClickable(true);
                holder.imageMy.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                        onSwapListener.swapBigImag(FileUtils.regHttp(selfurl));
                    }
                });
            }
            // Thumbnails load on every swap bind, whatever state the exchange is in.
            getCacheSwapMy(holder, FileUtils.regHttp(selfurl2));
            getCacheSwapOt(holder, FileUtils.regHttp(otherurl2), trace);
        } else if (MESSAGE_TYPE_NEWS.equals(type)) {
            // A null listNews, meaning no or unparsable news data, leaves the news views as
            // inflated.
            if (listNews != null) {
                if (listNews.size() >= 1) {
                    // The first item fills the header card, and its image is loaded through
                    // UilUtils.
                    MessageNews news = listNews.get(0);
                    holder.mes_news_content.setText(news.getAbout());
                    holder.mes_news_title.setText(news.getTitle());
                    holder.mes_news_des.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                        }
                    });
                    holder.mes_news_date.setText(news.getDate());
                    UilUtils.UilDownloadImage(holder.mes_news_image, FileUtils.regHttp(news.getImage()));
                }
                if (listNews.size() >= 2) {
                    // Removes the header item so the nested list shows only the rest; for example
                    // three items leave two in MineMesNewsAdapter. This is safe because
                    // createViewByMessage parses a fresh list on each text bind.
                    listNews.remove(0);
                    MineMesNewsAdapter adapter = new MineMesNewsAdapter(listNews, context);
                    holder.mes_news_list.setAdapter(adapter);
                }
            }
        } else {
            // SmileUtils turns the emoticon codes in the body into image spans, so the text is set
            // as SPANNABLE.
            Spannable span = SmileUtils.getSmiledText(context, txtBody.getMessage());
            // 设置内容
            holder.content.setText(span, BufferType.SPANNABLE);
            // A placeholder that consumes the long press; getView replaces it after this method
            // returns.
            holder.content.setOnLongClickListener(new OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    return true;
                }
            });
        }
        // Only outgoing rows show send state. The default branch covers a status other than
        // SUCCESS, FAIL or INPROGRESS, meaning the message has not been sent yet.
        if (message.direct == EMMessage.Direct.SEND) {
            switch (message.status) {
                case SUCCESS: // 发送成功
                    holder.progress.setVisibility(View.GONE);
                    holder.failed.setVisibility(View.GONE);
                    break;
                case FAIL: // 发送失败
                    holder.progress.setVisibility(View.GONE);
                    holder.failed.setVisibility(View.VISIBLE);
                    break;
                case INPROGRESS: // 发送中
                    holder.progress.setVisibility(View.VISIBLE);
                    holder.failed.setVisibility(View.GONE);
                    break;
                default:
                    type = message.getStringAttribute("type", "@");
                    // A swap message is sent only after the own image URL exists. swapMessage
                    // first exchanges every self and other attribute on the message in place, and
                    // then it is sent.
                    if (MESSAGE_TYPE_SWAP.equals(type)) {
                        if (!"@".equals(selfurl)) {
                            swapMessage(message);
                            sendMsgInBackground(message, holder);
                        }
                    } else {
                        // Non-swap text is sent as it is; updateSendedView refreshes the row when
                        // the SDK reports back.
                        sendMsgInBackground(message, holder);
                    }
            }
        }
    }

    /**
     * 图片消息
     */
    private void handleImageMessage(final EMMessage message, final ViewHolder holder, final int position, View convertView) {
        // Records which position this holder's progress bar currently belongs to.
        holder.progress.setTag(position);
        // A recycled holder may still have a progress poll from the message it showed before.
        // Cancelling it stops that timer from writing another message's percentage into this row.
        if (holder.timer != null) {
            holder.timer.cancel();
            holder.timer = null;
        }
        // Placeholder long click; getView sets the real one after this returns.
        holder.photo.setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                return true;
            }
        });
        if (message.direct == EMMessage.Direct.RECEIVE) {// 接收的消息
            // While a received image is still downloading, a placeholder is shown and
            // showDownloadImageProgress reports the percentage.
            if (message.status == EMMessage.Status.INPROGRESS) {
                holder.photo.setImageResource(R.drawable.default_sent_image);
                showDownloadImageProgress(message, holder);
            } else {
                holder.progress.setVisibility(View.GONE);
                holder.content.setVisibility(View.GONE);
                holder.photo.setImageResource(R.drawable.default_sent_image);
                ImageMessageBody imgBody = (ImageMessageBody) message.getBody();
                // Without a local URL the row keeps the placeholder image. Otherwise ImageUtils
                // maps the remote full-size and thumbnail URLs to local paths, and the remote URL
                // is passed as the remote directory.
                if (imgBody.getLocalUrl() != null) {
                    String remotePath = imgBody.getRemoteUrl();
                    String filePath = ImageUtils.getImagePath(remotePath);
                    String thumbRemoteUrl = imgBody.getThumbnailUrl();
                    String thumbnailPath = ImageUtils.getThumbnailImagePath(thumbRemoteUrl);
                    showImageView(thumbnailPath, holder.photo, filePath, imgBody.getRemoteUrl(), message);
                }

            }
            // Received images end here; the send-state logic below is for outgoing images only.
            return;
        }

        // 发送的消息
        // send pic, show the pic directly
        ImageMessageBody imgBody = (ImageMessageBody) message.getBody();
        // A sent image is shown from its own local path. If that file is missing, IMAGE_DIR is
        // passed as the remote directory instead of null.
        String filePath = imgBody.getLocalUrl();
        if (filePath != null && new File(filePath).exists()) {
            showImageView(ImageUtils.getThumbnailImagePath(filePath), holder.photo, filePath, null, message);
        } else {
            showImageView(ImageUtils.getThumbnailImagePath(filePath), holder.photo, filePath, IMAGE_DIR, message);
        }
        switch (message.status) {
            case SUCCESS:
                holder.progress.setVisibility(View.GONE);
                holder.content.setVisibility(View.GONE);
                holder.failed.setVisibility(View.GONE);
                break;
            case FAIL:
                holder.progress.setVisibility(View.GONE);
                holder.content.setVisibility(View.GONE);
                holder.failed.setVisibility(View.VISIBLE);
                break;
            case INPROGRESS:
                // Polls the message every 500 ms, starting at once, and mirrors its progress as a
                // percentage. The timer is cancelled when the status becomes SUCCESS or FAIL, or
                // when the row is bound again.
                // Views are touched only inside runOnUiThread.
                final Timer timer = new Timer();
                // Stored on the holder so the next bind of this row can cancel it.
                holder.timer = timer;
                timer.schedule(new TimerTask() {

                    @Override
                    public void run() {
                        activity.runOnUiThread(new Runnable() {

                            @Override
                            public void run() {
                                holder.progress.setVisibility(View.VISIBLE);
                                holder.content.setVisibility(View.VISIBLE);
                                holder.content.setText(message.progress + "%");
                                if (message.status == EMMessage.Status.SUCCESS) {
                                    holder.progress.setVisibility(View.GONE);
                                    holder.content.setVisibility(View.GONE);
                                    timer.cancel();
                                } else if (message.status == EMMessage.Status.FAIL) {
                                    holder.progress.setVisibility(View.GONE);
                                    holder.content.setVisibility(View.GONE);
                                    holder.failed.setVisibility(View.VISIBLE);
                                    // The toast shows once, because the timer is cancelled right
                                    // after it.
                                    Toast.makeText(
                                            activity,
                                            activity.getString(R.string.send_fail)
                                                    + activity.getString(R.string.connect_failuer_toast),
                                            Toast.LENGTH_SHORT).show();
                                    timer.cancel();
                                }

                            }
                        });
                    }
                }, 0, 500);
                break;
            // A status other than the three above means the image has not been sent yet, so
            // sending starts here.
            default:
                // send msg
                sendPictureMessage(message, holder);
        }
    }

    /**
     * 处理位置消息
     *
     * @param message
     * @param holder
     * @param position
     * @param convertView
     */
    private void handleLocationMessage(final EMMessage message, final ViewHolder holder, final int position,
                                       View convertView) {
        // Looks up the map view straight from the row, by the same id the holder keeps as photo.
        RoundedImageView iv_location = (RoundedImageView) convertView.findViewById(R.id.chat_row_send_photo);
        LocationMessageBody locBody = (LocationMessageBody) message.getBody();
        LatLng loc = new LatLng(locBody.getLatitude(), locBody.getLongitude());
        // A new listener each bind carries this message's coordinates and address to MapActivity.
        iv_location.setOnClickListener(new MapClickListener(loc, locBody.getAddress()));
        // Received location rows need nothing beyond the map click.
        if (message.direct != EMMessage.Direct.RECEIVE) {
            switch (message.status) {
                case SUCCESS: // 发送成功
                    holder.progress.setVisibility(View.GONE);
                    holder.failed.setVisibility(View.GONE);
                    break;
                case FAIL: // 发送失败
                    holder.progress.setVisibility(View.GONE);
                    holder.failed.setVisibility(View.VISIBLE);
                    break;
                case INPROGRESS: // 发送中
                    // INPROGRESS shows the spinner but leaves the failed mark as it was.
                    holder.progress.setVisibility(View.VISIBLE);
                    break;
                default:
                    // Not yet sent, so the message is sent now and the row is refreshed when the
                    // SDK reports back.
                    sendMsgInBackground(message, holder);
            }
            return;
        }

    }

    /**
     * Shows a FILE message as an animated GIF and tracks its send state the same way
     * handleImageMessage does.
     */
    private void handleFileMessage(final EMMessage message, final ViewHolder holder, final int position,
                                   View convertView) {
        // Records which position this holder's progress bar belongs to, as for images.
        holder.progress.setTag(position);
        // Cancels a progress poll left on this recycled holder by an earlier message.
        if (holder.timer != null) {
            holder.timer.cancel();
            holder.timer = null;
        }
        NormalFileMessageBody fileMessageBody = (NormalFileMessageBody) message.getBody();
        String filePath = fileMessageBody.getLocalUrl();  //本地文件的地址
        if (filePath != null) {
            // The cache key is the last path segment; for example "gifs/wave.gif" gives
            // "wave.gif". A path with no slash gives the whole string, because lastIndexOf returns
            // -1 and adding 1 starts at 0.
            String cacheId = filePath.substring(filePath.lastIndexOf("/") + 1);
            // Lookup order: the CacheFileMap entry first, then the file on disk, which is cached
            // once found, and otherwise a download. A null local URL loads nothing.
            File file = CacheFileMap.getInstance().get(cacheId);
            if (file != null) {
                loadGif(holder, file);
            } else {
                File file1 = new File(filePath);
                if (file1 != null && file1.exists()) {
                    CacheFileMap.getInstance().put(cacheId, file1);
                    loadGif(holder, file1);
                } else {
                    downloadGifImageFile(message, holder);
                }
            }
        }

        // Runs on every bind with argument 1000, in addition to the task that loadGif starts.
        GifAsyncTask asyncTask = new GifAsyncTask(holder.gif, context);
        asyncTask.execute(1000);

        // SUCCESS and FAIL both hide the spinner and percentage; FAIL does not show the failed
        // mark here.
        switch (message.status) {
            case SUCCESS:
                holder.progress.setVisibility(View.GONE);
                holder.content.setVisibility(View.GONE);
                break;
            case FAIL:
                holder.progress.setVisibility(View.GONE);
                holder.content.setVisibility(View.GONE);
                break;
            // Same 500 ms poll and toast as the image case, also stored on the holder so a rebind
            // cancels it.
            case INPROGRESS:
                // Same 500 ms progress poll as for images. It stops on SUCCESS or FAIL, or when the
                // row is bound again.
                final Timer timer = new Timer();
                holder.timer = timer;
                timer.schedule(new TimerTask() {

                    @Override
                    public void run() {
                        activity.runOnUiThread(new Runnable() {

                            @Override
                            public void run() {
                                holder.progress.setVisibility(View.VISIBLE);
                                holder.content.setVisibility(View.VISIBLE);
                                holder.content.setText(message.progress + "%");
                                if (message.status == EMMessage.Status.SUCCESS) {
                                    holder.progress.setVisibility(View.GONE);
                                    holder.content.setVisibility(View.GONE);
                                    timer.cancel();
                                } else if (message.status == EMMessage.Status.FAIL) {
                                    holder.progress.setVisibility(View.GONE);
                                    holder.content.setVisibility(View.GONE);
                                    holder.failed.setVisibility(View.VISIBLE);
                                    Toast.makeText(
                                            activity,
                                            activity.getString(R.string.send_fail)
                                                    + activity.getString(R.string.connect_failuer_toast),
                                            Toast.LENGTH_SHORT).show();
                                    timer.cancel();
                                }

                            }
                        });
                    }
                }, 0, 500);
                break;
            default:
                // Not yet sent, so sending starts here.
                sendMsgInBackground(message, holder);
        }
    }

    /**
     * 在后台发送消息
     */
    public void sendMsgInBackground(final EMMessage message, final ViewHolder holder) {
        holder.failed.setVisibility(View.GONE);
        holder.progress.setVisibility(View.VISIBLE);

        EMChatManager.getInstance().sendMessage(message, new EMCallBack() {
            @Override
            public void onSuccess() {         // 发送成功后修改页面内容
                updateSendedView(message, holder);
            }

            @Override
            public void onError(int code, String error) {
                updateSendedView(message, holder);
            }

            @Override
            public void onProgress(int progress, String status) {
            }
        });
    }

    /**
     * 发送消息后修改页面信息
     */
    private void updateSendedView(final EMMessage message, final ViewHolder holder) {
        activity.runOnUiThread(new Runnable() {
            public void run() {
                // send success
                if (message.status == Status.SUCCESS) {
                    notifyDataSetChanged();        // 重新绘制页面
                } else if (message.status == Status.FAIL) {
                    Toast.makeText(activity, "发送消息失败请检查网络或稍候重试", Toast.LENGTH_SHORT).show();
                    notifyDataSetChanged();
                }

                // Also overwrites the shared type field; the swap callbacks below run after both
                // success and failure.
                type = message.getStringAttribute("type", "@");
                if (message.getType() == Type.TXT && MESSAGE_TYPE_SWAP.equals(type)) {
                    String selfmid = message.getStringAttribute("selfmid", "@");
                    // A set selfmid selects swapReTother, and a missing one ("@") selects
                    // swapTother.
                    if (!"@".equals(selfmid)) {
                        onSwapListener.swapReTother(message);
                    } else {
                        onSwapListener.swapTother(message);
                    }
                }
            }
        });
    }

    /**
     * 进度框
     *
     * @param message
     * @param holder
     */
    private void showDownloadImageProgress(final EMMessage message, final ViewHolder holder) {
        Log.e(TAG, "!!! show download image progress");
        FileMessageBody msgbody = (FileMessageBody) message.getBody();
        holder.progress.setVisibility(View.VISIBLE);
        holder.content.setVisibility(View.VISIBLE);
        msgbody.setDownloadCallback(new EMCallBack() {

            @Override
            public void onSuccess() {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (message.getType() == Type.IMAGE) {
                            holder.progress.setVisibility(View.GONE);
                            holder.content.setVisibility(View.GONE);
                        }
                        notifyDataSetChanged();
                    }
                });
            }

            @Override
            public void onError(int code, String message) {
                showDownloadFailed(holder);
            }

            @Override
            public void onProgress(final int progress, String status) {
                // Percent updates are posted to the UI thread only for IMAGE messages.
                if (message.getType() == Type.IMAGE) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            holder.content.setText(progress + "%");

                        }
                    });
                }
            }

        });
    }

    /**
     * Starts MapActivity with latitude, longitude and address extras; those keys must match what
     * MapActivity reads.
     */
    class MapClickListener implements OnClickListener {

        LatLng location;
        String address;

        public MapClickListener(LatLng loc, String address) {
            location = loc;
            this.address = address;

        }

        @Override
        public void onClick(View v) {
            Intent intent = new Intent(context, MapActivity.class);
            intent.putExtra("latitude", location.latitude);
            intent.putExtra("longitude", location.longitude);
            intent.putExtra("address", address);
            activity.startActivity(intent);
        }

    }

    /**
     * load image into image view
     * 加 载图片到view里面的地址
     *
     * @param thumbernailPath
     * @param iv
     */
    private boolean showImageView(final String thumbernailPath, final RoundedImageView iv,
                                  final String localFullSizePath, String remoteDir, final EMMessage message) {
        final String remote = remoteDir;
        EMLog.d("###", "local = " + localFullSizePath + " remote: " + remote);
        // first check the thumbnail image path

        final Bitmap bitmap = ChatImageCache.getInstance().get(thumbernailPath);
        // The click listener is attached here only on a cache hit.
        if (bitmap != null) {
            iv.setImageBitmap(bitmap);
            iv.setClickable(true);
            iv.setOnClickListener(new ImageClickListener(localFullSizePath, message, remote));

        } else {
            // 采用异步加载的方式显示图片
            new LoadImageTask().execute(thumbernailPath, localFullSizePath, remote, message.getChatType(), iv,
                    activity, message);
        }

        return true;
    }

    /**
     * 发送图片消息
     *
     * @param message
     * @param holder
     */
    private void sendPictureMessage(EMMessage message, final ViewHolder holder) {
        try {
            message.getTo();
            holder.failed.setVisibility(View.GONE);
            holder.progress.setVisibility(View.VISIBLE);
            holder.content.setVisibility(View.VISIBLE);
            holder.content.setText("0%");

            EMChatManager.getInstance().sendMessage(message, new EMCallBack() {
                @Override
                public void onSuccess() {
                    // send message successfully
                    Log.d(TAG, "send image message successfully");
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            holder.progress.setVisibility(View.GONE);
                            holder.content.setVisibility(View.GONE);
                        }
                    });
                }

                @Override
                public void onError(int code, String error) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            holder.progress.setVisibility(View.GONE);
                            holder.content.setVisibility(View.GONE);
                            holder.failed.setVisibility(View.VISIBLE);
                            Toast.makeText(
                                    activity,
                                    activity.getString(R.string.send_fail)
                                            + activity.getString(R.string.connect_failuer_toast),
                                    Toast.LENGTH_SHORT).show();
                        }
                    });
                }

                @Override
                public void onProgress(final int progress, String status) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Each SDK progress event replaces the percentage text.
                            holder.content.setText(progress + "%");
                        }
                    });
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 在后台线程下载gif文件
     */
    private void downloadGifImageFile(final EMMessage message, final ViewHolder holder) {
        holder.progress.setVisibility(View.VISIBLE);
        holder.content.setVisibility(View.VISIBLE);
        final NormalFileMessageBody messageBody = (NormalFileMessageBody) message.getBody();
        final Map<String, String> maps = new HashMap<String, String>();
        // Request headers: a Bearer token from the SDK, the body's share secret only when it is
        // non-empty, and an octet-stream Accept header.
        String accessToken = EMChatManager.getInstance().getAccessToken();
        maps.put("Authorization", "Bearer " + accessToken);
        if (!TextUtils.isEmpty(messageBody.getSecret())) {
            maps.put("share-secret", messageBody.getSecret());
        }
        maps.put("Accept", "application/octet-stream");
        new Thread(new Runnable() {
            @Override
            public void run() {
                HttpFileManager fileManager = new HttpFileManager(context,
                        EMChatConfig.getInstance().getStorageUrl());
                // Saves to the body's local URL, so on the rebind after success handleFileMessage
                // finds the file on disk and caches it.
                fileManager.downloadFile(messageBody.getRemoteUrl(), messageBody.getLocalUrl(),
                        EMChatConfig.getInstance().APPKEY, maps, new CloudOperationCallback() {
                    @Override
                    public void onSuccess(String result) {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // The progress views are hidden only for FILE messages;
                                // notifyDataSetChanged then rebinds the row.
                                if (message.getType() == Type.FILE) {
                                    holder.progress.setVisibility(View.GONE);
                                    holder.content.setVisibility(View.GONE);
                                }
                                notifyDataSetChanged();
                            }
                        });
                    }

                    @Override
                    public void onProgress(final int progress) {
                        if (message.getType() == Type.FILE) {
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    holder.content.setText(progress + "%");
                                }
                            });
                        }
                    }

                    @Override
                    public void onError(String msg) {
                        // A failed download hides the progress and shows a toast through
                        // showDownloadFailed.
                        showDownloadFailed(holder);
                    }
                });
            }
        }).start();
    }

    /**
     * Opens ShowBigImage for a chat image. It sends either a file URI or the data needed to
     * download the image, and acks received private-chat messages as read.
     */
    class ImageClickListener implements OnClickListener {

        EMMessage message;
        String localFullSizePath = null;
        String remote = null;

        public ImageClickListener(final String localFullSizePath, final EMMessage message, final String remote) {
            super();
            this.localFullSizePath = localFullSizePath;
            this.message = message;
            this.remote = remote;
        }

        public void onClick(View v) {
            System.err.println("image view on click");
            Intent intent = new Intent(activity, ShowBigImage.class);
            // localFullSizePath must be non-null, because the File constructor throws
            // NullPointerException on null.
            File file = new File(localFullSizePath);
            if (file.exists()) {
                Uri uri = Uri.fromFile(file);
                intent.putExtra("uri", uri);
                System.err.println("here need to check why download everytime");
            } else {
                // The local full size pic does not exist yet.
                // ShowBigImage needs to download it from the server
                // first
                ImageMessageBody body = (ImageMessageBody) message.getBody();
                // The body's secret and the remote path go to ShowBigImage in place of a file URI.
                intent.putExtra("secret", body.getSecret());
                intent.putExtra("remotepath", remote);

            }
            // Acks only received messages that are not yet acked and not group messages; setting
            // isAcked stops a second ack on later clicks.
            if (message != null && message.direct == EMMessage.Direct.RECEIVE && !message.isAcked
                    && message.getChatType() != ChatType.GroupChat) {
                try {
                    EMChatManager.getInstance().ackMessageRead(message.getFrom(), message.getMsgId());
                    message.isAcked = true;
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }

            // The activity starts after the optional ack, whether or not the ack threw.
            activity.startActivity(intent);

        }
    }

    /**
     * The adapter's only way to report user actions and swap steps; getView, handleTextMessage and
     * updateSendedView call into it.
     */
    public interface OnSwapBtnCilstener {
        /**
         * 点击到别端
         *
         * @param message
         */
        public void swap(EMMessage message);

        /**
         * 到详情页
         *
         * @param remoteUrl
         */
        public void swapBigImag(String remoteUrl);

        /**
         * 其他回复给本人
         *
         * @param message
         */
        public void swapReTother(EMMessage message);

        /**
         * 本人第一次发送处理
         *
         * @param message
         */
        public void swapTother(EMMessage message);

        /**
         * 本人长按
         *
         * @param message
         */
        public void onLongClick(EMMessage message, int position, String nick, boolean isCopy);

        /**
         * 头像点击到我的页面
         */
        public void toMine();

        /**
         * 头像点击到其他人页面
         */
        public void toOther();
    }

    /**
     * A download that failed: its spinner and percentage go, and the user is told.
     */
    private void showDownloadFailed(final ViewHolder holder) {
        // Posted to the UI thread because its callers are download callbacks on other threads.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                holder.progress.setVisibility(View.GONE);
                holder.content.setVisibility(View.GONE);
                Toast.makeText(activity, activity.getString(R.string.connect_failuer_toast),
                        Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * 转换消息的用户信息
     */
    public static EMMessage swapMessage(EMMessage message) {

        String selfurl = message.getStringAttribute("selfurl", "@");
        String selfurl2 = message.getStringAttribute("selfurl2", "@");
        String otherurl = message.getStringAttribute("otherurl", "@");
        String otherurl2 = message.getStringAttribute("otherurl2", "@");
        String otherid = message.getStringAttribute("otherid", "@");
        String selfid = message.getStringAttribute("selfid", "@");
        String selfmid = message.getStringAttribute("selfmid", "@");
        String othermid = message.getStringAttribute("othermid", "@");

        message.setAttribute("selfid", otherid);
        message.setAttribute("otherid", selfid);
        message.setAttribute("selfmid", othermid);
        message.setAttribute("othermid", selfmid);
        // Keeps an existing step value or writes "onedone" if there is none; type is always set to
        // swap.
        message.setAttribute("step", message.getStringAttribute("step", "onedone"));
        message.setAttribute("type", MESSAGE_TYPE_SWAP);
        message.setAttribute("selfurl", otherurl);
        message.setAttribute("selfurl2", otherurl2);
        message.setAttribute("otherurl", selfurl);
        message.setAttribute("otherurl2", selfurl2);
        return message;
    }

    /**
     * Value of a text message's "type" attribute that makes the row a swap row with two images.
     */
    public static final String MESSAGE_TYPE_SWAP = "swap";

    /**
     * Holds the views for one row. Only the fields for that row's message type are filled, and the
     * rest stay null.
     */
    public class ViewHolder {
        public ImageView head;

        public ImageView imageMy;

        public ImageView imageOther;

        public TextView swap_msg;

        public TextView userid;

        public RoundedImageView photo;

        public TextView content;

        public ProgressBar progress;

        /**
         * Read and delivered are looked up again on every bind of a sent row, not only when the
         * holder is created.
         */
        public TextView readed;

        public TextView failed;

        public TextView delivered;

        public TextView mes_news_content;

        public TextView mes_news_title;

        public TextView mes_news_des;

        public TextView mes_news_date;

        public ImageView mes_news_image;

        public ListView mes_news_list;

        public GifImageButton gif;

        /**
         * The running 500 ms progress poll for image and FILE rows, or null; kept here so a rebind
         * can cancel it.
         */
        public Timer timer;

    }

    /**
     * 加载gif图片
     */
    private void loadGif(ViewHolder holder, File file) {
        holder.gif.setImageURI(Uri.fromFile(file));
        GifAsyncTask asyncTask = new GifAsyncTask(holder.gif, context);
        asyncTask.execute(1000);
    }

    /**
     * The key is the last path segment; for example "avatars/u1.png" gives "u1.png". A hit in
     * app.headCaches is shown at once. Otherwise UilUtils downloads a rounded avatar at avatarSize
     * under that key.
     */
    private void getCacheHead(ViewHolder holder, String filePath) {
        String cacheId = filePath.substring(filePath.lastIndexOf("/") + 1);
        if (app.headCaches != null && app.headCaches.get(cacheId) != null) {
            holder.head.setImageBitmap(app.headCaches.get(cacheId));
        } else {
            UilUtils.UilDownloadRoundedCornerImageWithCache(holder.head, FileUtils.regHttp(filePath), avatarSize, cacheId);
        }
    }

    /**
     * Checks three sources in order: app.headCaches, then a file ".paixin/temp/<key>" in public
     * external storage that is decoded and put into ChatImageCache, then a rounded download.
     */
    private void addCachePic(ViewHolder holder, String filePath) {
        String cacheId = filePath.substring(filePath.lastIndexOf("/") + 1);
        if (app.headCaches != null && app.headCaches.get(cacheId) != null) {
            holder.head.setImageBitmap(app.headCaches.get(cacheId));
        } else {
            File file = Environment.getExternalStoragePublicDirectory(".paixin/temp/" + cacheId);
            if (file.exists() && file.isFile()) {
                // If decoding gives null, the avatar view is left unchanged.
                Bitmap bitmap = BitmapFactory.decodeFile(file.getPath());
                if (bitmap != null) {
                    ChatImageCache.getInstance().put(cacheId, bitmap);
                    holder.head.setImageBitmap(ChatImageCache.getInstance().get(cacheId));
                }
            } else {
                UilUtils.UilDownloadRoundedCornerImageWithCache(holder.head, FileUtils.regHttp(filePath), avatarSize, cacheId);
            }
        }
    }

    /**
     * Same three-step lookup for the own swap thumbnail: ChatImageCache, the decoded temp file,
     * then a download sized to size dp.
     */
    private void getCacheSwapMy(ViewHolder holder, String filePath) {
        String cacheId = filePath.substring(filePath.lastIndexOf("/") + 1);
        if (ChatImageCache.getInstance().get(cacheId) != null) {
            holder.imageMy.setImageBitmap(ChatImageCache.getInstance().get(cacheId));
        } else {
            File file = Environment.getExternalStoragePublicDirectory(".paixin/temp/" + cacheId);
            if (file.exists() && file.isFile()) {
                Bitmap bitmap = BitmapFactory.decodeFile(file.getPath());
                if (bitmap != null) {
                    ChatImageCache.getInstance().put(cacheId, bitmap);
                    holder.imageMy.setImageBitmap(ChatImageCache.getInstance().get(cacheId));
                }
            } else {
                UilUtils.UilDownloadMySwapImage(holder.imageMy, filePath, Extras.dip2px(context, size), context.getResources());
            }
        }
    }

    /**
     * The trace prefix gives the other thumbnail two separate cache entries. For example "p.jpg"
     * becomes "1p.jpg" once the other image is available and "0p.jpg" before that.
     */
    private void getCacheSwapOt(ViewHolder holder, String filePath, int trace) {
        String cacheId = filePath.substring(filePath.lastIndexOf("/") + 1);
        if (trace == 1) {
            cacheId = "1" + cacheId;
        } else {
            cacheId = "0" + cacheId;
        }
        if (ChatImageCache.getInstance().get(cacheId) != null) {
            holder.imageOther.setImageBitmap(ChatImageCache.getInstance().get(cacheId));
        } else {
            // Files are looked up in a per-conversation folder ".paixin/temp/<username>", which is
            // created first if it is missing.
            String tempPath = ".paixin/temp/" + username;
            File tempFolder = Environment.getExternalStoragePublicDirectory(tempPath);
            if (!tempFolder.exists()) {
                FileUtils.createDirectory(tempPath);
            }
            if (tempFolder.exists()) {
                File file = Environment.getExternalStoragePublicDirectory(tempPath + "/" + cacheId);
                if (file.exists() && file.isFile()) {
                    Bitmap bitmap = BitmapFactory.decodeFile(file.getPath());
                    if (bitmap != null) {
                        ChatImageCache.getInstance().put(cacheId, bitmap);
                        // A bitmap decoded from the temp file goes both into ChatImageCache and to
                        // FileUtils.saveMyBitmap under the same prefixed key.
                        FileUtils.saveMyBitmap(cacheId, bitmap);
                        holder.imageOther.setImageBitmap(ChatImageCache.getInstance().get(cacheId));
                    }
                } else {
                    UilUtils.UilDownloadOtherSwapImage(holder.imageOther, filePath, Extras.dip2px(context, size), trace, context.getResources(), username);
                }
            } else {
                // If the folder still does not exist after the create attempt, the image is
                // downloaded directly.
                UilUtils.UilDownloadOtherSwapImage(holder.imageOther, filePath, Extras.dip2px(context, size), trace, context.getResources(), username);
            }

        }
    }

}
