/*
 * Builds and caches the view holders for the rows of a chat message list, where every row inflates
 * the same parent layout holding one section per message kind and direction. A caller asks
 * getViewHolder, or a kind-specific getter, for a holder by message kind (post), direction
 * (isSendOut) and, for HTML, optType. getTag or getHTMLTag reads the ChatMessageListViewHolder
 * stored as the row view's tag, or creates one. They bind the section the row needs on first use,
 * store it back in the tag, and then hide every bound section except the one for this message. The
 * LayoutInflater is kept in a static field shared by all calls and is replaced whenever a
 * different context is passed.
 */
package com.message.ui.adapter;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.joysim.kmsgpublic.R;

/**
 * Plays two roles: the instance from getInstance is the entry point whose methods are called,
 * while separate instances made in getTag and getHTMLTag act as per-row containers stored with
 * View.setTag. The holder classes are non-static inner classes, so each holder keeps a reference
 * to the instance whose load method created it.
 */
public class ChatMessageListViewHolder {
	/**
	 * Fields every kind has. itemView is the kind's section inside the row layout, not the row
	 * root, so hiding or showing it switches only that section.
	 */
	public class ViewHolder{
        View itemView;
        ImageView image_delete;
        TextView formclient_row_date;
        LinearLayout msg_bg;
	}
	
	/**
	 * Adds the avatar, name, progress, error, status and offline-limit views shared by the five
	 * directional kinds (text, image, audio, video, map); the HTML and app holders extend
	 * ViewHolder directly and never have these fields.
	 */
	public class NormalViewHolder extends ViewHolder{
        ImageView chatheader;
        TextView contact_name;
        ProgressBar loadingBar;
        ImageView errormsg;
        TextView statueTextView;
        LinearLayout offline_message_limit;
	}
	
    /**
     * formclient_row_msg is bound from textmsg_formclient_row_msg, an id different from the one
     * the other kinds use for their body view.
     */
    public class TextViewHolder extends NormalViewHolder {
        TextView formclient_row_msg;
    }
    
    /**
     * Here formclient_row_msg is a TextView, and audioTime is bound by loadAudio.
     */
    public class AudioViewHolder extends NormalViewHolder {
        TextView formclient_row_msg;
        Handler mHandler;
        TextView audioTime;
    }
    
    /**
     * For image, video and map holders formclient_row_msg is an ImageView, bound from the shared
     * formclient_row_msg id.
     */
    public class ImageViewHolder extends NormalViewHolder {
        ImageView formclient_row_msg;
        TextView progress;
    }
    public class VideoViewHolder extends NormalViewHolder {
        TableRow tableRow1;
        ImageView formclient_row_msg;
        ProgressBar down_pb;
        ImageView imageView1;
    }
    
    public class MapViewHolder extends NormalViewHolder {
        ImageView formclient_row_msg;
        TextView address;
    }
    
    /**
     * Single HTML card (post 8, optType 1); it has no send/receive split and is bound from the
     * html_maincard section.
     */
    public class HTMLViewHolder extends ViewHolder {
        ImageView imageView1;
        TextView title;
        TextView description;
    }
    
    /**
     * HTML list item (post 8, optType 0), bound from the html_listitem section.
     */
    public class HTMLListViewHolder extends ViewHolder {
        RelativeLayout relativeLayout1;
        TextView title;
        LinearLayout linearLayout1;
    }
    
    /**
     * App message (post 10), bound from the html_appitem section; optType plays no part in
     * choosing it.
     */
    public class AppViewHolder extends ViewHolder {
        TextView name;
        TextView version;
        TextView description;
        ImageView imageView1;
        Button button1;
    }
    
    /**
     * Per-row slots, one per kind and direction. getTag and getHTMLTag fill them on the instance
     * kept as a row view's tag, and each slot stays null until that row first shows that kind. A
     * recycled row can therefore hold several bound sections at once, which is why
     * setViewVisibility hides them all before showing one.
     */
    TextViewHolder sendTextViewHolder;
    TextViewHolder receiveTextViewHolder;
    ImageViewHolder sendImageViewHolder;
    ImageViewHolder receiveImageViewHolder;
    MapViewHolder sendMapViewHolder;
    MapViewHolder receiveMapViewHolder;
    VideoViewHolder sendVideoViewHolder;
    VideoViewHolder receiveVideoViewHolder;
    AudioViewHolder sendAudioViewHolder;
    AudioViewHolder receiveAudioViewHolder;
    HTMLViewHolder hTMLViewHolder;
    HTMLListViewHolder hTMLListViewHolder;
    AppViewHolder appViewHolder;
    
    /**
     * Lazily created by getInstance; the per-row fields of this instance are not filled by the tag
     * logic, which works on tag instances.
     */
    private static ChatMessageListViewHolder instance;
    /**
     * Static; it is taken again from the Activity passed in whenever a call passes a different
     * context than the one it was taken from.
     */
    private static LayoutInflater inflater;
    
    /**
     * Synchronized, so two threads calling it the first time cannot create two instances; later
     * calls return the same object.
     */
    public static synchronized ChatMessageListViewHolder getInstance(){
    	if(instance==null){
    		instance=new ChatMessageListViewHolder();
    	}
    	return instance;
    }

    
    /**
     * Post(1) 文本消息
     * Post(2) 图片消息
     * Post(3) 语音消息
     * Post(4) 视频消息
     * Post(5) 地图消息
     * Post(8) HTML消息（optType 1 单条，0 列表）
     * Post(10) 应用消息
     */
    
    public ViewHolder getViewHolder(Context context, int post, boolean isSendOut, int optType, View view){
    	// Dispatches on post: 1 text, 2 image, 3 audio, 4 video, 5 map, 8 HTML, 10 app. The result
    	// stays null for any other post, and for post 8 with an optType other than 0 or 1. For
    	// example, post 3 with isSendOut true goes to getAudioViewHolder. That call binds the
    	// send_audiomsg_layout section if the row lacks it and returns the row's
    	// sendAudioViewHolder. When view is null a new row is inflated; the caller only sees it
    	// through the returned holder's itemView, which is a child inside that row.
    	ViewHolder viewHolder = null ;
        if (post == 1) {
        	viewHolder=getTextViewHolder(context, post, isSendOut, view);
        } else if (post == 2) {
        	viewHolder=getImageViewHolder(context, post, isSendOut, view);
        } else if (post == 4) {
        	viewHolder=getVideoViewHolder(context, post, isSendOut, view);
        }else if (post == 5) {
        	viewHolder=getMapViewHolder(context, post, isSendOut, view);
        } else if (post == 3) {
        	viewHolder=getAudioViewHolder(context, post, isSendOut, view);
        } else if(post == 8) {
        	if (optType == 1) {
            	viewHolder=getHTMLViewHolder(context, post, optType, view);
            } else if(optType == 0) {
            	viewHolder=getHTMLListViewHolder(context, post, optType, view);
            }
        }else if(post == 10) {
        	viewHolder=getAppViewHolder(context, post, optType, view);
        }
        return viewHolder ;
    }
    
    /**
     * Same dispatch as getViewHolder, limited to kinds 1 to 5, so the result can be used through
     * the shared NormalViewHolder fields; any other post yields null.
     */
    public NormalViewHolder getNormalViewHolder(Context context, int post, boolean isSendOut, View view){
    	NormalViewHolder viewHolder = null ;
        if (post == 1) {
        	viewHolder=getTextViewHolder(context, post, isSendOut, view);
        } else if (post == 2) {
        	viewHolder=getImageViewHolder(context, post, isSendOut, view);
        } else if (post == 4) {
        	viewHolder=getVideoViewHolder(context, post, isSendOut, view);
        }else if (post == 5) {
        	viewHolder=getMapViewHolder(context, post, isSendOut, view);
        } else if (post == 3) {
        	viewHolder=getAudioViewHolder(context, post, isSendOut, view);
        }
        return viewHolder ;
    }
    
    /**
     * Reads the row's tag container, binding and showing the text section as needed, then picks
     * the send or receive slot by isSendOut. The local variable reuses the class name and shadows
     * it inside this method.
     */
    public TextViewHolder getTextViewHolder(Context context, int post, boolean isSendOut, View view){
    	ChatMessageListViewHolder ChatMessageListViewHolder=getTag(context, post, isSendOut, view);
    	return isSendOut?ChatMessageListViewHolder.sendTextViewHolder:ChatMessageListViewHolder.receiveTextViewHolder;
    }
    
    /**
     * Same pattern as getTextViewHolder, returning the image slot for the given direction.
     */
    public ImageViewHolder getImageViewHolder(Context context, int post, boolean isSendOut, View view){
    	ChatMessageListViewHolder ChatMessageListViewHolder=getTag(context, post, isSendOut, view);
    	return isSendOut?ChatMessageListViewHolder.sendImageViewHolder:ChatMessageListViewHolder.receiveImageViewHolder;
    }
    
    /**
     * Same pattern, returning the video slot for the given direction.
     */
    public VideoViewHolder getVideoViewHolder(Context context, int post, boolean isSendOut, View view){
    	ChatMessageListViewHolder ChatMessageListViewHolder=getTag(context, post, isSendOut, view);
    	return isSendOut?ChatMessageListViewHolder.sendVideoViewHolder:ChatMessageListViewHolder.receiveVideoViewHolder;
    }
    
    /**
     * Same pattern, returning the map slot for the given direction.
     */
    public MapViewHolder getMapViewHolder(Context context, int post, boolean isSendOut, View view){
    	ChatMessageListViewHolder ChatMessageListViewHolder=getTag(context, post, isSendOut, view);
    	return isSendOut?ChatMessageListViewHolder.sendMapViewHolder:ChatMessageListViewHolder.receiveMapViewHolder;
    }
    
    /**
     * Same pattern, returning the audio slot for the given direction.
     */
    public AudioViewHolder getAudioViewHolder(Context context, int post, boolean isSendOut, View view){
    	ChatMessageListViewHolder ChatMessageListViewHolder=getTag(context, post, isSendOut, view);
    	return isSendOut?ChatMessageListViewHolder.sendAudioViewHolder:ChatMessageListViewHolder.receiveAudioViewHolder;
    }
    
    /**
     * Goes through getHTMLTag, which keys on post and optype instead of direction, so the HTML
     * card comes back only when post is 8 and optype is 1.
     */
    public HTMLViewHolder getHTMLViewHolder(Context context, int post, int optype, View view){
    	ChatMessageListViewHolder ChatMessageListViewHolder=getHTMLTag(context, post, optype, view);
    	return ChatMessageListViewHolder.hTMLViewHolder;
    }
    
    /**
     * Returns the HTML list slot, which getHTMLTag binds only for post 8 with optype 0.
     */
    public HTMLListViewHolder getHTMLListViewHolder(Context context, int post, int optype, View view){
    	ChatMessageListViewHolder ChatMessageListViewHolder=getHTMLTag(context, post, optype, view);
    	return ChatMessageListViewHolder.hTMLListViewHolder;
    }
    
    /**
     * Shares getHTMLTag with the HTML getters; with post 10 that method binds the app section
     * regardless of optype.
     */
    public AppViewHolder getAppViewHolder(Context context, int post, int optype, View view){
    	ChatMessageListViewHolder ChatMessageListViewHolder=getHTMLTag(context, post, optype, view);
    	return ChatMessageListViewHolder.appViewHolder;
    }
    
    
    
    /**
     * Returns view unchanged when it is non-null. Otherwise it inflates the shared
     * chat_parent_item layout with no parent. The context must be an Activity when the static
     * inflater has to be replaced.
     */
    public View getView(Context context,int post, boolean isSendOut, View view){
        if(view==null){
            if(inflater==null||inflater.getContext()!=context){
                inflater = ((Activity)context).getLayoutInflater();
            }
            view = inflater.inflate(R.layout.chat_parent_item, null);
        }
        return view;
    }
    
    /**
     * Same body as the other getView overload; only the third parameter's type differs, and
     * neither method reads post, isSendOut or optype.
     */
    public View getView(Context context,int post, int optype, View view){
        if(view==null){
            if(inflater==null||inflater.getContext()!=context){
                inflater = ((Activity)context).getLayoutInflater();
            }
            view = inflater.inflate(R.layout.chat_parent_item, null);
        }
        return view;
    }
    
    /**
     * Returns the container stored on the row for the directional kinds 1 to 5, adding the
     * requested kind and direction if it is not bound yet, and then leaves only that section
     * visible. Each branch follows the same order: inflate a row if none was given, look up the
     * section, create the container if absent, fill the slot, and store the container as the tag.
     * A later call with the same view can then reuse the lookups.
     */
    private ChatMessageListViewHolder getTag(Context context,int post,boolean isSendOut, View view){
		// Casting requires an Activity context whenever the static inflater is null or was taken
		// from another context.
		if(inflater==null||inflater.getContext()!=context){
			inflater= ((Activity)context).getLayoutInflater();
		}
		// A recycled row is expected to carry a ChatMessageListViewHolder tag, or none; a null
		// view means a new row and an empty container.
		ChatMessageListViewHolder listViewHolder=view==null?null:(ChatMessageListViewHolder)view.getTag();
		if(post==1){
			if(isSendOut){
				// Binding happens only when the slot for this kind and direction is missing, so
				// repeated use of a row for the same kind costs no findViewById calls.
				if(listViewHolder==null||listViewHolder.sendTextViewHolder==null){
					// Inflation must come before loadText, because the lookups run on this view.
					if(view==null){
						view=getView(context,post,isSendOut,view);
					}
					TextViewHolder textViewHolder=loadText(view,isSendOut);
					if(listViewHolder==null){
						listViewHolder=new ChatMessageListViewHolder();
					}
					listViewHolder.sendTextViewHolder=textViewHolder;
					// Storing the tag makes the newly bound slot available to the next call that
					// gets this view.
					view.setTag(listViewHolder);
				}
			}else{
				if(listViewHolder==null||listViewHolder.receiveTextViewHolder==null){
					if(view==null){
						view=getView(context,post,isSendOut,view);
					}
					TextViewHolder textViewHolder=loadText(view,isSendOut);
					if(listViewHolder==null){
						listViewHolder=new ChatMessageListViewHolder();
					}
					listViewHolder.receiveTextViewHolder=textViewHolder;
					view.setTag(listViewHolder);
				}
			}
		}else if(post==2){
			if(isSendOut){
				if(listViewHolder==null||listViewHolder.sendImageViewHolder==null){
					if(view==null){
						view=getView(context,post,isSendOut,view);
					}
					ImageViewHolder imageViewHolder=loadImage(view,isSendOut);
					if(listViewHolder==null){
						listViewHolder=new ChatMessageListViewHolder();
					}
					listViewHolder.sendImageViewHolder=imageViewHolder;
					view.setTag(listViewHolder);
				}
			}else{
				if(listViewHolder==null||listViewHolder.receiveImageViewHolder==null){
					if(view==null){
						view=getView(context,post,isSendOut,view);
					}
					ImageViewHolder imageViewHolder=loadImage(view,isSendOut);
					if(listViewHolder==null){
						listViewHolder=new ChatMessageListViewHolder();
					}
					listViewHolder.receiveImageViewHolder=imageViewHolder;
					view.setTag(listViewHolder);
				}
			}
		}else if(post==4){
			if(isSendOut){
				if(listViewHolder==null||listViewHolder.sendVideoViewHolder==null){
					if(view==null){
						view=getView(context,post,isSendOut,view);
					}
					VideoViewHolder videoViewHolder=loadVideo(view,isSendOut);
					if(listViewHolder==null){
						listViewHolder=new ChatMessageListViewHolder();
					}
					listViewHolder.sendVideoViewHolder=videoViewHolder;
					view.setTag(listViewHolder);
				}
			}else{
				if(listViewHolder==null||listViewHolder.receiveVideoViewHolder==null){
					if(view==null){
						view=getView(context,post,isSendOut,view);
					}
					VideoViewHolder videoViewHolder=loadVideo(view,isSendOut);
					if(listViewHolder==null){
						listViewHolder=new ChatMessageListViewHolder();
					}
					listViewHolder.receiveVideoViewHolder=videoViewHolder;
					view.setTag(listViewHolder);
				}
			}
		}else if(post==5){
			if(isSendOut){
				if(listViewHolder==null||listViewHolder.sendMapViewHolder==null){
					if(view==null){
						view=getView(context,post,isSendOut,view);
					}
					MapViewHolder mapViewHolder=loadMap(view,isSendOut);
					if(listViewHolder==null){
						listViewHolder=new ChatMessageListViewHolder();
					}
					listViewHolder.sendMapViewHolder=mapViewHolder;
					view.setTag(listViewHolder);
				}
			}else{
				if(listViewHolder==null||listViewHolder.receiveMapViewHolder==null){
					if(view==null){
						view=getView(context,post,isSendOut,view);
					}
					MapViewHolder mapViewHolder=loadMap(view,isSendOut);
					if(listViewHolder==null){
						listViewHolder=new ChatMessageListViewHolder();
					}
					listViewHolder.receiveMapViewHolder=mapViewHolder;
					view.setTag(listViewHolder);
				}
			}
		}else if(post==3){
			if(isSendOut){
				if(listViewHolder==null||listViewHolder.sendAudioViewHolder==null){
					if(view==null){
						view=getView(context,post,isSendOut,view);
					}
					AudioViewHolder audioViewHolder=loadAudio(view,isSendOut);
					if(listViewHolder==null){
						listViewHolder=new ChatMessageListViewHolder();
					}
					listViewHolder.sendAudioViewHolder=audioViewHolder;
					view.setTag(listViewHolder);
				}
			}else{
				if(listViewHolder==null||listViewHolder.receiveAudioViewHolder==null){
					if(view==null){
						view=getView(context,post,isSendOut,view);
					}
					AudioViewHolder audioViewHolder=loadAudio(view,isSendOut);
					if(listViewHolder==null){
						listViewHolder=new ChatMessageListViewHolder();
					}
					listViewHolder.receiveAudioViewHolder=audioViewHolder;
					view.setTag(listViewHolder);
				}
			}
		}
		// Passes 0 as optype because setViewVisibility reads optype only for post 8.
		setViewVisibility(listViewHolder, post, isSendOut, 0);
		return listViewHolder;
	}
    
    /**
     * HTML and app counterpart of getTag. It uses the same bind-once-then-tag steps, but it keys
     * on optype and never on direction. HTML, HTML list and app slots can coexist on one row with
     * the directional slots.
     */
    private ChatMessageListViewHolder getHTMLTag(Context context,int post,int optype, View view){
		if(inflater==null||inflater.getContext()!=context){
			inflater= ((Activity)context).getLayoutInflater();
		}
		// A row first used for a directional kind already has a container here, so the HTML or app
		// slot is added to it instead of replacing it.
		ChatMessageListViewHolder listViewHolder=view==null?null:(ChatMessageListViewHolder)view.getTag();
		if(post==8){
			if(optype==1){
				if(listViewHolder==null||listViewHolder.hTMLViewHolder==null){
					if(view==null){
						// getView keeps view when it is already non-null, so this inflates only
						// for a new row.
						view=getView(context,post,optype,view);
					}
					HTMLViewHolder hTMLViewHolder=loadHTML(view);
					if(listViewHolder==null){
						listViewHolder=new ChatMessageListViewHolder();
					}
					listViewHolder.hTMLViewHolder=hTMLViewHolder;
					view.setTag(listViewHolder);
				}
			}else if(optype==0){
				if(listViewHolder==null||listViewHolder.hTMLListViewHolder==null){
					if(view==null){
						view=getView(context,post,optype,view);
					}
					HTMLListViewHolder hTMLListViewHolder=loadHTMLList(view);
					if(listViewHolder==null){
						listViewHolder=new ChatMessageListViewHolder();
					}
					listViewHolder.hTMLListViewHolder=hTMLListViewHolder;
					view.setTag(listViewHolder);
				}
			}
		}else if(post==10){
			if(listViewHolder==null||listViewHolder.appViewHolder==null){
				if(view==null){
					view=getView(context,post,optype,view);
				}
				AppViewHolder appViewHolder=loadApp(view);
				if(listViewHolder==null){
					listViewHolder=new ChatMessageListViewHolder();
				}
				listViewHolder.appViewHolder=appViewHolder;
				view.setTag(listViewHolder);
			}
		} 
		// Passes false for isSendOut because setViewVisibility reads direction only for posts 1 to
		// 5.
		setViewVisibility(listViewHolder, post, false, optype);
		return listViewHolder;
	}
    
    /**
     * Finds the send or receive text section first, then searches for each child inside that
     * section. Both sections reuse ids such as chatheader and status, and scoping the lookups to
     * one section keeps them from resolving to the other direction's views.
     */
    private TextViewHolder loadText(View convertView, boolean isSendOut){
		TextViewHolder textViewHolder=new TextViewHolder();
		View convertViews;
		if(isSendOut){
			convertViews = convertView.findViewById(R.id.send_textmsg_layout);
		}else{
			convertViews = convertView.findViewById(R.id.receiver_textmsg_layout);
		}
		
		textViewHolder.itemView=convertViews;
		textViewHolder.chatheader=(ImageView) convertViews.findViewById(R.id.chatheader);
		textViewHolder.contact_name =(TextView) convertViews.findViewById(R.id.contact_name);
		textViewHolder.image_delete = (ImageView)  convertViews.findViewById(R.id.image_delete);
		textViewHolder.loadingBar =  (ProgressBar)  convertViews.findViewById(R.id.loadingBar);
		textViewHolder.errormsg =  (ImageView)  convertViews.findViewById(R.id.errormsg);
		textViewHolder.formclient_row_date =  (TextView) convertViews.findViewById(R.id.formclient_row_date);
		// The text body uses its own id, textmsg_formclient_row_msg, while the image, video, map
		// and audio loaders look up formclient_row_msg.
		textViewHolder.formclient_row_msg = (TextView)  convertViews.findViewById(R.id.textmsg_formclient_row_msg);
		textViewHolder.msg_bg =  (LinearLayout)  convertViews.findViewById(R.id.msg_bg);
		textViewHolder.statueTextView = (TextView)convertViews.findViewById(R.id.status);
		textViewHolder.offline_message_limit=(LinearLayout)convertViews.findViewById(R.id.offline_message_limit);
		return textViewHolder;
	}
    
    /**
     * Same section-scoped lookup as loadText, using send_imagemsg_layout or
     * receiver_imagemsg_layout and adding the progress text.
     */
    private ImageViewHolder loadImage(View convertView, boolean isSendOut){
    	ImageViewHolder imageViewHolder=new ImageViewHolder();
		View convertViews;
		if(isSendOut){
			convertViews = convertView.findViewById(R.id.send_imagemsg_layout);
		}else{
			convertViews = convertView.findViewById(R.id.receiver_imagemsg_layout);
		}
		imageViewHolder.itemView=convertViews;
		imageViewHolder.chatheader=(ImageView) convertViews.findViewById(R.id.chatheader);
		imageViewHolder.contact_name =(TextView) convertViews.findViewById(R.id.contact_name);
		imageViewHolder.image_delete = (ImageView)  convertViews.findViewById(R.id.image_delete);
		imageViewHolder.loadingBar =  (ProgressBar)  convertViews.findViewById(R.id.loadingBar);
		imageViewHolder.errormsg =  (ImageView)  convertViews.findViewById(R.id.errormsg);
		imageViewHolder.formclient_row_date =  (TextView) convertViews.findViewById(R.id.formclient_row_date);
		// Bound as an ImageView; the cast must match the view type that id has in this section.
		imageViewHolder.formclient_row_msg = (ImageView)  convertViews.findViewById(R.id.formclient_row_msg);
		imageViewHolder.msg_bg =  (LinearLayout)  convertViews.findViewById(R.id.msg_bg);
		imageViewHolder.progress =  (TextView)  convertViews.findViewById(R.id.progress);
		imageViewHolder.statueTextView = (TextView)convertViews.findViewById(R.id.status);
		imageViewHolder.offline_message_limit=(LinearLayout)convertViews.findViewById(R.id.offline_message_limit);
		return imageViewHolder;
	}
    
    /**
     * Section-scoped lookup for video, adding the download progress bar, a table row and a second
     * image view to the common fields.
     */
    private VideoViewHolder loadVideo(View convertView, boolean isSendOut){
    	VideoViewHolder videoViewHolder=new VideoViewHolder();
		View convertViews;
		if(isSendOut){
			convertViews = convertView.findViewById(R.id.send_videomsg_layout);
		}else{
			convertViews = convertView.findViewById(R.id.receiver_videomsg_layout);
		}
		videoViewHolder.itemView=convertViews;
		videoViewHolder.chatheader=(ImageView) convertViews.findViewById(R.id.chatheader);
		videoViewHolder.contact_name =(TextView) convertViews.findViewById(R.id.contact_name);
		videoViewHolder.image_delete = (ImageView)  convertViews.findViewById(R.id.image_delete);
		videoViewHolder.loadingBar =  (ProgressBar)  convertViews.findViewById(R.id.loadingBar);
		videoViewHolder.errormsg =  (ImageView)  convertViews.findViewById(R.id.errormsg);
		videoViewHolder.formclient_row_date =  (TextView) convertViews.findViewById(R.id.formclient_row_date);
		videoViewHolder.formclient_row_msg = (ImageView)  convertViews.findViewById(R.id.formclient_row_msg);
		videoViewHolder.msg_bg =  (LinearLayout)  convertViews.findViewById(R.id.msg_bg);
		videoViewHolder.down_pb =  (ProgressBar)  convertViews.findViewById(R.id.down_pb);
		videoViewHolder.tableRow1 =  (TableRow)  convertViews.findViewById(R.id.tableRow1);
		videoViewHolder.imageView1 =  (ImageView)  convertViews.findViewById(R.id.imageView1);
		videoViewHolder.statueTextView = (TextView)convertViews.findViewById(R.id.status);
		videoViewHolder.offline_message_limit=(LinearLayout)convertViews.findViewById(R.id.offline_message_limit);
		return videoViewHolder;
	}
    
    /**
     * Section-scoped lookup for map, adding the address text to the common fields.
     */
    private MapViewHolder loadMap(View convertView, boolean isSendOut){
    	MapViewHolder mapViewHolder=new MapViewHolder();
		View convertViews;
		if(isSendOut){
			convertViews = convertView.findViewById(R.id.send_mapmsg_layout);
		}else{
			convertViews = convertView.findViewById(R.id.receiver_mapmsg_layout);
		}
		mapViewHolder.itemView=convertViews;
		mapViewHolder.chatheader=(ImageView) convertViews.findViewById(R.id.chatheader);
		mapViewHolder.contact_name =(TextView) convertViews.findViewById(R.id.contact_name);
		mapViewHolder.image_delete = (ImageView)  convertViews.findViewById(R.id.image_delete);
		mapViewHolder.loadingBar =  (ProgressBar)  convertViews.findViewById(R.id.loadingBar);
		mapViewHolder.errormsg =  (ImageView)  convertViews.findViewById(R.id.errormsg);
		mapViewHolder.formclient_row_date =  (TextView) convertViews.findViewById(R.id.formclient_row_date);
		mapViewHolder.formclient_row_msg = (ImageView)  convertViews.findViewById(R.id.formclient_row_msg);
		mapViewHolder.msg_bg =  (LinearLayout)  convertViews.findViewById(R.id.msg_bg);
		mapViewHolder.statueTextView = (TextView)convertViews.findViewById(R.id.status);
		mapViewHolder.address = (TextView)convertViews.findViewById(R.id.address);
		mapViewHolder.offline_message_limit=(LinearLayout)convertViews.findViewById(R.id.offline_message_limit);
		return mapViewHolder;
	}
    
    /**
     * Section-scoped lookup for audio, where formclient_row_msg is cast to TextView and audioTime
     * is also bound.
     */
    private AudioViewHolder loadAudio(View convertView, boolean isSendOut){
    	AudioViewHolder audioViewHolder=new AudioViewHolder();
		View convertViews;
		if(isSendOut){
			convertViews = convertView.findViewById(R.id.send_audiomsg_layout);
		}else{
			convertViews = convertView.findViewById(R.id.receiver_audiomsg_layout);
		}
		audioViewHolder.itemView=convertViews;
		audioViewHolder.chatheader=(ImageView) convertViews.findViewById(R.id.chatheader);
		audioViewHolder.contact_name =(TextView) convertViews.findViewById(R.id.contact_name);
		audioViewHolder.image_delete = (ImageView)  convertViews.findViewById(R.id.image_delete);
		audioViewHolder.loadingBar =  (ProgressBar)  convertViews.findViewById(R.id.loadingBar);
		audioViewHolder.errormsg =  (ImageView)  convertViews.findViewById(R.id.errormsg);
		audioViewHolder.formclient_row_date =  (TextView) convertViews.findViewById(R.id.formclient_row_date);
		audioViewHolder.formclient_row_msg = (TextView)  convertViews.findViewById(R.id.formclient_row_msg);
		audioViewHolder.msg_bg =  (LinearLayout)  convertViews.findViewById(R.id.msg_bg);
		audioViewHolder.audioTime = (TextView)convertViews.findViewById(R.id.audioTime);
		audioViewHolder.statueTextView = (TextView)convertViews.findViewById(R.id.status);
		audioViewHolder.offline_message_limit=(LinearLayout)convertViews.findViewById(R.id.offline_message_limit);
		return audioViewHolder;
	}
    
    /**
     * Binds only the base fields plus title, image and description; the section id does not depend
     * on direction, so one slot serves both sent and received cards.
     */
    private HTMLViewHolder loadHTML(View convertView){
    	HTMLViewHolder hTMLViewHolder=new HTMLViewHolder();
		View convertViews;
		// Child lookups below are scoped to html_maincard, so they resolve only to views inside
		// that card.
		convertViews = convertView.findViewById(R.id.html_maincard);
		hTMLViewHolder.itemView=convertViews;
		hTMLViewHolder.image_delete = (ImageView)  convertViews.findViewById(R.id.image_delete);
		hTMLViewHolder.formclient_row_date =  (TextView) convertViews.findViewById(R.id.formclient_row_date);
		hTMLViewHolder.title = (TextView) convertViews.findViewById(R.id.title);
		hTMLViewHolder.imageView1= (ImageView) convertViews.findViewById(R.id.imageView1);
		hTMLViewHolder.description= (TextView) convertViews.findViewById(R.id.description);
		hTMLViewHolder.msg_bg= (LinearLayout) convertViews.findViewById(R.id.msg_bg);
		return hTMLViewHolder;
	}
    
    /**
     * Section-scoped lookup for the HTML list item, adding two container layouts and a title to
     * the base fields.
     */
    private HTMLListViewHolder loadHTMLList(View convertView){
    	HTMLListViewHolder hTMLListViewHolder=new HTMLListViewHolder();
		View convertViews;
		convertViews = convertView.findViewById(R.id.html_listitem);
		hTMLListViewHolder.itemView=convertViews;
		hTMLListViewHolder.image_delete = (ImageView)  convertViews.findViewById(R.id.image_delete);
		hTMLListViewHolder.formclient_row_date =  (TextView) convertViews.findViewById(R.id.formclient_row_date);
		hTMLListViewHolder.relativeLayout1= (RelativeLayout) convertViews.findViewById(R.id.relativeLayout1);
		hTMLListViewHolder.title = (TextView) convertViews.findViewById(R.id.title);
		hTMLListViewHolder.linearLayout1= (LinearLayout) convertViews.findViewById(R.id.linearLayout1);
		hTMLListViewHolder.msg_bg= (LinearLayout) convertViews.findViewById(R.id.msg_bg);
		return hTMLListViewHolder;
	}
    
    /**
     * Section-scoped lookup for the app item, adding name, version, description, an image and a
     * button to the base fields.
     */
    private AppViewHolder loadApp(View convertView){
    	AppViewHolder appViewHolder=new AppViewHolder();
		View convertViews;
		convertViews = convertView.findViewById(R.id.html_appitem);
		appViewHolder.itemView=convertViews;
		appViewHolder.image_delete = (ImageView)  convertViews.findViewById(R.id.image_delete);
		appViewHolder.formclient_row_date =  (TextView) convertViews.findViewById(R.id.formclient_row_date);
		appViewHolder.name= (TextView) convertViews.findViewById(R.id.name);
		appViewHolder.version= (TextView) convertViews.findViewById(R.id.version);
		appViewHolder.description = (TextView) convertViews.findViewById(R.id.description);
		appViewHolder.imageView1= (ImageView) convertViews.findViewById(R.id.imageView1);
		appViewHolder.button1= (Button) convertViews.findViewById(R.id.button1);
		appViewHolder.msg_bg= (LinearLayout) convertViews.findViewById(R.id.msg_bg);
		return appViewHolder;
	}
    
    /**
     * First hides every bound section on the row, then makes the one matching post and direction,
     * or optype for post 8, visible. Without the first pass a recycled row could show two sections
     * at once. For example, a row last used for sent text and now for a received image would still
     * show the old text bubble.
     */
    private void setViewVisibility(ChatMessageListViewHolder listViewHolder , int post, boolean isSendOut, int optype) {
    	// Null checks are needed because a row binds only the kinds it has shown so far.
    	if(listViewHolder.sendTextViewHolder!=null){
    		listViewHolder.sendTextViewHolder.itemView.setVisibility(View.GONE);
		}
		if(listViewHolder.receiveTextViewHolder!=null){
			listViewHolder.receiveTextViewHolder.itemView.setVisibility(View.GONE);
		}
		if(listViewHolder.sendImageViewHolder!=null){
			listViewHolder.sendImageViewHolder.itemView.setVisibility(View.GONE);
		}
		if(listViewHolder.receiveImageViewHolder!=null){
			listViewHolder.receiveImageViewHolder.itemView.setVisibility(View.GONE);
		}
		if(listViewHolder.sendMapViewHolder!=null){
			listViewHolder.sendMapViewHolder.itemView.setVisibility(View.GONE);
		}
		if(listViewHolder.receiveMapViewHolder!=null){
			listViewHolder.receiveMapViewHolder.itemView.setVisibility(View.GONE);
		}
		if(listViewHolder.sendVideoViewHolder!=null){
			listViewHolder.sendVideoViewHolder.itemView.setVisibility(View.GONE);
		}
		if(listViewHolder.receiveVideoViewHolder!=null){
			listViewHolder.receiveVideoViewHolder.itemView.setVisibility(View.GONE);
		}
		if(listViewHolder.sendAudioViewHolder!=null){
			listViewHolder.sendAudioViewHolder.itemView.setVisibility(View.GONE);
		}
		if(listViewHolder.receiveAudioViewHolder!=null){
			listViewHolder.receiveAudioViewHolder.itemView.setVisibility(View.GONE);
		}
		if(listViewHolder.hTMLViewHolder!=null){
			listViewHolder.hTMLViewHolder.itemView.setVisibility(View.GONE);
		}
		if(listViewHolder.hTMLListViewHolder!=null){
			listViewHolder.hTMLListViewHolder.itemView.setVisibility(View.GONE);
		}
		if(listViewHolder.appViewHolder!=null){
			listViewHolder.appViewHolder.itemView.setVisibility(View.GONE);
		}
		
		// The slot shown here was bound by getTag or getHTMLTag just before this call, so the
		// field read in each branch is non-null on that path.
		if (post == 1) {
            if (isSendOut) {
            	listViewHolder.sendTextViewHolder.itemView.setVisibility(View.VISIBLE);
            }else{
            	listViewHolder.receiveTextViewHolder.itemView.setVisibility(View.VISIBLE);
            }
        } else if (post == 2) {
            if (isSendOut) {
            	listViewHolder.sendImageViewHolder.itemView.setVisibility(View.VISIBLE);
            }else{
            	listViewHolder.receiveImageViewHolder.itemView.setVisibility(View.VISIBLE);
            }
        } else if (post == 4) {
            if (isSendOut) {
            	listViewHolder.sendVideoViewHolder.itemView.setVisibility(View.VISIBLE);
            }else{
            	listViewHolder.receiveVideoViewHolder.itemView.setVisibility(View.VISIBLE);
            }
        }else if (post == 5) {
            if (isSendOut) {
            	listViewHolder.sendMapViewHolder.itemView.setVisibility(View.VISIBLE);
            }else{
            	listViewHolder.receiveMapViewHolder.itemView.setVisibility(View.VISIBLE);
            }
        } else if (post == 3) {
            if (isSendOut) {
            	listViewHolder.sendAudioViewHolder.itemView.setVisibility(View.VISIBLE);
            }else{
            	listViewHolder.receiveAudioViewHolder.itemView.setVisibility(View.VISIBLE);
            }
        } else if(post == 8) {
        	if (optype == 1) {
        		listViewHolder.hTMLViewHolder.itemView.setVisibility(View.VISIBLE);
            } else if(optype == 0) {
            	listViewHolder.hTMLListViewHolder.itemView.setVisibility(View.VISIBLE);
            }
        }else if(post == 10){
        	listViewHolder.appViewHolder.itemView.setVisibility(View.VISIBLE);
        }
	}
}
