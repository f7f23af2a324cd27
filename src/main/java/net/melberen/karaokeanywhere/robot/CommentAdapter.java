package net.melberen.karaokeanywhere.robot;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;

/**
 * ListAdapter for comment items. 
 *
 */
public final class CommentAdapter extends BaseAdapter {
	/** Item list (possibly) containing comments */
    private ArrayList items;
    /** Parent fragment */
    final CommentsFragment fragment;
    /** Inflater for the associated activity */
    private LayoutInflater inflater;
    
    /**
     * Constructor
     * @param fragment The highest-level parent fragment
     */
    public CommentAdapter(CommentsFragment fragment) {
        // Items mix Comment objects with LoadingCommentsRow and EmptyCommentsRow placeholder rows.
        this(fragment, new ArrayList());
    }

    private CommentAdapter(CommentsFragment fragment, ArrayList items) {
        super();
        this.fragment = fragment;
        this.items = items;
        // Needs the fragment attached to an activity; the adapter is built in onCreateView.
        inflater = (LayoutInflater)fragment.getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public final void clear() {
    	// Does not notify the list; the view updates on the next add.
    	items.clear();
    }
    
    /**
     * Add an object to the ordered list
     */
    public final void add(Object item) {
        items.add(item);
        notifyDataSetChanged();
    }

    @Override
    public final int getCount() {
        return items.size();
    }

    @Override
    public final Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public final long getItemId(int position) {
        // Ids are positions, so they are not stable across a clear and reload.
        return position;
    }

    @Override
    public final int getItemViewType(int position) {
    	int itemType = 0;
        Object item = getItem(position);
        // Comments are laid out by who posted them; placeholders get their own types
        if (item instanceof Comment) {
        	Comment data = ((Comment)item);
        	// Determine (based on commenter ID) if this comment was posted by the singer or user
        	if (data.user.id == data.singer.id) {
        		itemType = CommentRowType.ITEM_RIGHT_COMMENT.ordinal();
        	} else {
        		itemType = CommentRowType.ITEM_LEFT_COMMENT.ordinal();
        	}
        } else if (item instanceof LoadingCommentsRow) {
        	itemType = CommentRowType.ITEM_LOADING.ordinal();
        } else if (item instanceof EmptyCommentsRow) {
        	itemType = CommentRowType.ITEM_EMPTY.ordinal();
        }
        
        return itemType;
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup container) {
        View sv = null;
    	// Maps back to the enum through the ordinal, so every type returned above must be below
    	// getViewTypeCount.
    	CommentRowType type = CommentRowType.values()[getItemViewType(position)];
        
        if (type == CommentRowType.ITEM_EMPTY) {
        	// Inflate the required box if it isn't created
        	if (convertView == null) {
        		sv = inflater.inflate(R.layout.item_empty, null);
        	} else {
        		sv = convertView;
        	}
        	// Set the text
        	((TextView)sv.findViewById(R.id.smallText))
        		.setText("You can be the first to say something!");
        } else if (type == CommentRowType.ITEM_LOADING) {
        	// Inflate the required box if it isn't created
        	if (convertView == null) {
        		sv = inflater.inflate(R.layout.item_loading, null);
        	} else {
        		sv = convertView;
        	}
        } else {
        	ViewHolder holder;
        	
        	// A recycled view always matches this row's type, so its left or right layout and
        	// cached holder can be reused.
        	if (convertView == null) {
        		// Create a UI part to hold the comment
	    		sv = inflater.inflate(type == CommentRowType.ITEM_LEFT_COMMENT ? 
	    				R.layout.item_comment_left : R.layout.item_comment_right, null);
        		
        		// Cache the user controls
	    		holder = new ViewHolder(this);
	            holder.avatar = (ImageView)sv.findViewById(R.id.avatar);
	            holder.commentText = (TextView)sv.findViewById(R.id.comment);
	            holder.username = (TextView)sv.findViewById(R.id.username);
	            sv.setTag(holder);
        	} else {
        		sv = convertView;
	        	holder = (ViewHolder)convertView.getTag();
        	}
            
            Comment comment = (Comment)getItem(position);
            
            holder.commentText.setText(comment.text);
            holder.username.setText(comment.user.username);
            // The listener is replaced on every bind so a recycled row opens the profile of the
            // comment it now shows.
            holder.avatar.setOnClickListener(new ProfileClickListener(this, comment));
            Picasso.with(fragment.getActivity())
                   .load(comment.user.avatar)
                   .into(holder.avatar);
        }
        
        return sv;
    }

    @Override
    public final int getViewTypeCount() {
        // One view type per CommentRowType constant, covering every ordinal getItemViewType can
        // return.
        return CommentRowType.values().length;
    }
}
