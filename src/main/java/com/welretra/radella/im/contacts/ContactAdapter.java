/*
 * Shows contact users as list rows with an avatar, a nickname and an initial-letter heading above
 * the first row of each letter run, and supports fast-scroll sections and nickname-prefix
 * filtering. The list given to the constructor stays the adapter's backing list as displayedUsers,
 * while allUsers holds a copy that notifyDataSetChanged refreshes except while filter results are
 * being published. ContactFilter searches the larger of its source list and that copy on a worker
 * thread, then publishResults refills the displayed list and recomputes selection flags.
 * getSections must run before getPositionForSection or getSectionForPosition, because it builds
 * the maps they read.
 */
package com.welretra.radella.im.contacts;

import com.sytavik.welretra.util.AppUrlUtils;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseBooleanArray;
import android.util.SparseIntArray;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.hyphenate.util.EMLog;
import com.sytavik.welretra.lib.GlideApp;
import com.sytavik.welretra.protocol.model.WelretraContactUser;
import com.welretra.radella.im.R;
import com.welretra.radella.im.ContactManager;
import com.welretra.radella.im.ImUtils;
import com.welretra.radella.im.easeui.widget.EaseImageView;

import java.util.ArrayList;
import java.util.List;

public class ContactAdapter extends ArrayAdapter implements SectionIndexer{
	
	protected int nameTextColor;
	protected int nameTextSize;
	protected int portraitTextColor;
	protected Drawable portraitBackground;
	/**
	 * Copy of the full contact list, refilled from displayedUsers after data changes outside
	 * filter publishing; an empty filter constraint shows this list.
	 */
	List<WelretraContactUser> allUsers;
	/**
	 * Same list object passed to super, so clearing and refilling it changes what the adapter
	 * shows.
	 */
	List<WelretraContactUser> displayedUsers;
    List<String> sectionLetters;
    /**
     * Section index to first row of that section; null until getSections runs.
     */
    private SparseIntArray sectionPositions;
    /**
     * Row to section index; null until getSections runs.
     */
    private SparseIntArray sectionIndexes;
	private ContactFilter filter;
	/**
	 * True only while publishResults calls notifyDataSetChanged, so a filtered subset is not
	 * copied into allUsers.
	 */
	private boolean publishing;
    private ItemClickListener itemClickListener;

	/**
	 * -1 in this and the next three fields means leave the avatar view's own setting, checked on
	 * every bind in getView.
	 */
	private int shapeType = -1;
	private int borderWidth = -1;
	private int borderColor = -1;
	private int radius = -1;

	/**
	 * 0 hides the row checkbox; any other value shows it.
	 */
	private int showCheckbox;
	/**
	 * 0 selects the default im_contacts_item layout.
	 */
	private int itemLayout;
	private LayoutInflater inflater;

	@Override
	public Object getItem(int position) {
		return getUser(position);
	}

	public ContactAdapter(Context context, int showCheckbox, int itemLayout, List data){
		super(context, itemLayout, data);
		this.showCheckbox = showCheckbox;
		this.itemLayout = itemLayout;
		displayedUsers = data;
		allUsers = new ArrayList<WelretraContactUser>();
		allUsers.addAll(data);
		this.inflater = LayoutInflater.from(context);
	}

	public void setShapeType(int shapeType){
		this.shapeType = shapeType;
	}

	public void setBorderWidth(int width){
		this.borderWidth = width;
	}

	public void setBorderColor(int color){
		this.borderColor = color;
	}

	public void setRadius(int radius){
		this.radius = radius;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		View view;
		if (convertView == null) {
			holder = new ViewHolder();
			
			if(itemLayout == 0){
				view = inflater.inflate(R.layout.im_contacts_item, null);
			}else{
				view = inflater.inflate(itemLayout, null);
			}
			if(showCheckbox == 0){
				view.findViewById(R.id.checkbox).setVisibility(View.GONE);
			}else {
				view.findViewById(R.id.checkbox).setVisibility(View.VISIBLE);
			}
			holder.avatarView = (EaseImageView) view.findViewById(R.id.avatar);
			holder.nameView = (TextView) view.findViewById(R.id.name);
			holder.portraitView = (TextView) view.findViewById(R.id.portrait);
			// The tag carries the holder so recycled rows skip the findViewById lookups.
			view.setTag(holder);
		} else {
			view = convertView;
			holder = (ViewHolder) view.getTag();
		}

		if(shapeType != -1){
			holder.avatarView.setShapeType(shapeType);
		}

		if(borderColor != -1){
			holder.avatarView.setBorderColor(borderColor);
		}

		if(borderWidth != -1){
			holder.avatarView.setBorderWidth(borderWidth);
		}

		if(radius != -1){
			holder.avatarView.setRadius(radius);
		}

		final WelretraContactUser user = getUser(position);
		// A null user leaves the row as inflated or recycled, without rebinding it.
		if(user == null){
		    Log.d("ContactAdapter", "" + position);
		    return view;
        }
		String initialLetter = user.getInitialLetter();
		// The heading shows on row 0 and on each row whose initial letter differs from the row
		// above; with letters A, A, B, rows 0 and 2 show it and row 1 hides it. An empty letter
		// hides it even at a boundary.
		if (position == 0 ||  (initialLetter != null && !initialLetter.equals(getUser(position - 1).getInitialLetter())) ) {
			if (TextUtils.isEmpty(initialLetter)) {
				holder.portraitView.setVisibility(View.GONE);
			} else {
				holder.portraitView.setVisibility(View.VISIBLE);
				holder.portraitView.setText(initialLetter);
			}
		} else {
			holder.portraitView.setVisibility(View.GONE);
		}
		
		holder.nameView.setText(user.getNickname());
        // The current user's row shows the launcher icon instead of loading an avatar, and only
        // other users get a VIP level set.
        if(user.getUserid() == ContactManager.getInstance().getCurrentUserId()) {
            holder.avatarView.setImageResource(R.drawable.im_ic_launcher_round);
        }else{
            // load image into image view
            GlideApp.with(getContext())
                    .load(AppUrlUtils.resolveUrl(user.getAvatar()))
                    .placeholder(R.drawable.im_default_portrait)
                    .into(holder.avatarView);
            holder.avatarView.setViplevel(user.viplevel);
        }
		
		// Zero in these style fields means unset; the name size is applied in pixels.
		if(nameTextColor != 0)
      		  holder.nameView.setTextColor(nameTextColor);
		
        if (nameTextSize != 0)
            holder.nameView.setTextSize(TypedValue.COMPLEX_UNIT_PX, nameTextSize);
      
        if (portraitBackground != null)
            holder.portraitView.setBackgroundDrawable(portraitBackground);
        
        if (this.portraitTextColor != 0)
            holder.portraitView.setTextColor(portraitTextColor);
        // A new listener is attached on each bind so it captures this row's user; only taps on the
        // avatar report the user id.
        holder.avatarView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(itemClickListener != null) {
                    itemClickListener.onItemClick(view, user.getUserid());
                }
            }
        });
		return view;
	}
	
	public WelretraContactUser getUser(int position){
		return (WelretraContactUser)super.getItem(position);
	}
	
	@Override
	public int getCount() {
		return super.getCount();
	}

    /**
     * SparseIntArray returns 0 for a section that was never recorded.
     */
    @Override
    public int getPositionForSection(int section) {
        return sectionPositions.get(section);
    }

    @Override
    public int getSectionForPosition(int position) {
        return sectionIndexes.get(position);
    }

    /**
     * Walks rows in order and opens a new section whenever a row's letter differs from the last
     * section's letter; letters A, A, B, C, C give sections A, B, C starting at rows 0, 2 and 3.
     * Each row is recorded under the section count before it was examined. A null previous letter
     * opens no new section.
     */
    @Override
    public Object[] getSections() {
        sectionPositions = new SparseIntArray();
        sectionIndexes = new SparseIntArray();
        int nItems = getCount();
        sectionLetters = new ArrayList<String>();
        for (int i = 0; i < nItems; i++) {
            String letter = getUser(i).getInitialLetter();
            int section = sectionLetters.size();

            if (sectionLetters.isEmpty()) {
                sectionLetters.add(letter);
                sectionPositions.put(section, i);
            } else if (sectionLetters.get(section - 1) != null && !sectionLetters.get(section - 1).equals(letter)) {
                sectionLetters.add(letter);
                sectionPositions.put(section, i);
            }
            sectionIndexes.put(i, section);
        }
        return sectionLetters.toArray(new String[sectionLetters.size()]);
    }
	
	@Override
	public Filter getFilter() {
		// Created lazily around displayedUsers; the same instance is the lock used by
		// notifyDataSetChanged and performFiltering.
		if (filter == null) {
			filter = new ContactFilter(displayedUsers);
		}
		return filter;
	}
	
	/**
	 * returns the contact filter, set up to update the selection states from the given users
	 */
	public Filter filterUsers(List<WelretraContactUser> users, SparseBooleanArray selection) {
		// Stores the users to mark as selected and the array to write into; the caller then runs
		// filter on the returned object, and publishResults applies the selection.
		Filter filter=getFilter();
  	    ((ContactFilter)filter).setData(users, selection);
		return filter;
	}
	
	/**
	 * update the selection state according to the selected list
	 */
	private void updateSelection(List<WelretraContactUser> selectedUsers, SparseBooleanArray selection, List<WelretraContactUser> objects) {
		// A null or empty selection list leaves the array untouched; otherwise every displayed
		// index is set true or false by List.contains.
		if (selectedUsers == null || selectedUsers.isEmpty())
			return;
		
		for (int i = 0; i < objects.size(); i++) {
			if (selectedUsers.contains(objects.get(i)))
				selection.put(i, true);
			else
				selection.put(i, false);
		}
	}

	/**
	 * save all contacts, unless filter results are being published
	 */
	@Override
	public void notifyDataSetChanged() {
		// Lock on the filter object because performFiltering reads allUsers under the same monitor
		// on a worker thread.
		super.notifyDataSetChanged();
		if(!publishing){
		    synchronized (getFilter()) {
		        allUsers.clear();
		        allUsers.addAll(displayedUsers);
		    }
		}
	}
	
	protected class ContactFilter extends Filter {
		
		List<WelretraContactUser> sourceUsers = null;
		List<WelretraContactUser> filteredUsers;
		SparseBooleanArray selection;
		
		public ContactFilter(List<WelretraContactUser> users) {
			this.sourceUsers = users;
		}
		
		public void setData(List<WelretraContactUser> users, SparseBooleanArray selection) {
			this.selection = selection;
			this.filteredUsers = users;
		}
		
		@Override
		protected FilterResults performFiltering(CharSequence constraint) {
			synchronized (this) {
			    FilterResults results = new FilterResults();
				if (sourceUsers == null)
					sourceUsers = new ArrayList<WelretraContactUser>();
				
				EMLog.d("ContactAdapter", "contacts original size: " + sourceUsers.size());
                EMLog.d("ContactAdapter", "contacts copy size: " + allUsers.size());
                // The source is the displayed list, which an earlier filter may have shrunk, so a
                // larger copy is searched instead.
                if(allUsers.size() > sourceUsers.size()) {
                    sourceUsers = allUsers;
                }
				if (constraint == null || constraint.length() == 0) {
		            results.values = allUsers;
                    results.count = allUsers.size();
				}else{
					// The constraint is upper-cased but names are compared as stored, so "li" only
					// matches names holding "LI".
					String prefixString = constraint.toString().toUpperCase();
				    final int count = sourceUsers.size();
				    final ArrayList<WelretraContactUser> newValues = new ArrayList<WelretraContactUser>();
				    for (int i=0,l=count; i<l; i++) {
				    	WelretraContactUser user = sourceUsers.get(i);
				        // A user matches if the letter string (or the nickname when it is null)
				        // starts with the prefix, else if the nickname does, else if any
				        // space-separated word of the first does; with letters "WANG LI", prefix
				        // "LI" matches on the second word.
				        String value = user.getNicknameLetter();
				        String name = value;
				        if(value == null) {
				            name = user.getNickname();
                        }
					    boolean match = false;
					    if(name.startsWith(prefixString)) {
					        newValues.add(user);
                        } else if(user.getNickname().startsWith(prefixString)){
                            newValues.add(user);
                        }else{
					        String[] words = name.split(" ");
                            final int wordCount = words.length;

                            for (int k = 0; k < wordCount; k++) {
                                if (words[k].startsWith(prefixString)) {
                                    match = true;
                                    break;
                                }
                            }
                            if(match) {
                                newValues.add(user);
                            }
                        }
				    }
				    results.values = newValues;
				    results.count = newValues.size();
				}
				
				EMLog.d("ContactAdapter", "contacts filter results size: " + results.count);
				return results;
			}
		}

		@Override
		protected synchronized void publishResults(CharSequence constraint, FilterResults results) {
		    // Refills the backing list in place so the adapter shows the results.
		    displayedUsers.clear();
			displayedUsers.addAll((List<WelretraContactUser>) results.values);
			updateSelection(filteredUsers, selection, displayedUsers);
			EMLog.d("ContactAdapter", "publish contacts filter results size: " + results.count);

			// The publishing flag stops notifyDataSetChanged from overwriting allUsers with the
			// filtered subset; zero results invalidate the list instead.
			if (results.count > 0) {
	            publishing = true;
				notifyDataSetChanged();
				publishing = false;
			} else {
				notifyDataSetInvalidated();
			}
		}
		
	}
	
	private static class ViewHolder {
        EaseImageView avatarView;
        TextView nameView;
        TextView portraitView;
    }
	
	public ContactAdapter setNameTextColor(int nameTextColor) {
		this.nameTextColor = nameTextColor;
		return this;
	}
	
	
	public ContactAdapter setNameTextSize(int nameTextSize) {
		this.nameTextSize = nameTextSize;
		return this;
	}

	public ContactAdapter setPortraitBackground(Drawable portraitBackground) {
		this.portraitBackground = portraitBackground;
		return this;
	}
	
	public ContactAdapter setPortraitTextColor(int portraitTextColor) {
		this.portraitTextColor = portraitTextColor;
		return this;
	}

    public void setOnItemClickListener(ItemClickListener itemClickListener) {
	    this.itemClickListener = itemClickListener;
    }

	public interface ItemClickListener{
        void onItemClick(View view, long userId);
    }
}
