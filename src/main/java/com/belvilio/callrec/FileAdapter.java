/*
 * Feeds a ListView with call recordings copied from one of the shared FileListData lists, chosen
 * by mIndex, and draws each item as a day header, an ad placeholder or a call row. dataLoaded
 * refills the adapter from that list, and addAds inserts ad placeholder items once
 * FacebookNativeAds reports adsReady. setSearch and stopSearch swap the contents for a filtered or
 * full copy of the same list. Row selection is kept in the MultiSelectList entry for mIndex, which
 * selectItem, unselectItem, isSelected and getView all read, so a selected row stays highlighted
 * when its view is recycled.
 */
package com.belvilio.callrec;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.AnimationDrawable;
import android.os.Handler;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.HashMap;
import java.util.regex.Pattern;

public class FileAdapter extends ArrayAdapter<RecFileData> implements IPendingTask {
    private static final String TAG = "FileAdapter";
    Pattern p;
    /**
     * Length in milliseconds of the bounce animation played when a row becomes selected.
     */
    private static int ANIM_DELAY = 400;
    /**
     * Which shared list this adapter shows; it is passed to both FileListData.getInstance and
     * MultiSelectList.getList, so the data and the selection refer to the same list.
     */
    int mIndex;
    private int color_green;
    private int color_red;
    private RecListFragment m_parent;

    /**
     * With these defaults the first placeholder goes at position 3 and each later one 8 rows
     * further on, at 11, 19 and so on.
     */
    private int adFrequency = 8;
    private int adStartFromPosition = 3;
    /**
     * Keeps addAds to one insertion per load; dataLoaded clears it before refilling.
     */
    boolean adsAdded = false;
    LayoutInflater mInflater;
    View dummyView;
    /**
     * Runs the delayed selection animation posted by selectItem.
     */
    private Handler mHandler = new NotificationHandler(this);

    private Context m_ctx;
    HashMap<Integer, Integer> meMap = new HashMap<Integer, Integer>();

    public int popedPosition = -1;
    Resources r = null;

    private FinishBroadcastReceiver receiver = null;

    /**
     * Any failure while reading resources is only printed. The last step, dataLoaded, fills the
     * adapter, so it has rows as soon as it is built.
     */
    public FileAdapter(Context ctx, int index, RecListFragment parent) {
        super(ctx, 0);
        try {
            r = ctx.getResources();
            mInflater = LayoutInflater.from(ctx);
            dummyView = mInflater.inflate(R.layout.dummy, null, false);
            m_ctx = ctx;
            m_parent = parent;
            color_green = m_ctx.getResources().getColor(R.color.list_green);
            color_red = m_ctx.getResources().getColor(R.color.main_red);
            mIndex = index;
            dataLoaded();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows the check frame with a BounceIn animation over ANIM_DELAY and paints the selected
     * background, run on the handler after the new entry is in the selection list.
     */
    private Runnable createRunnable(final ListItemRecFileData lfd) {
        return new Runnable() {
            public void run() {
                lfd.checkFrameHolder.setVisibility(View.VISIBLE);
                YoYo.with(Techniques.BounceIn)
                        .duration(ANIM_DELAY)
                        .interpolate(new AccelerateInterpolator())
                        .playOn(lfd.checkFrameHolder);
                lfd.viewHolder.setBackgroundColor(CallRecorderApp.getInstance().getResources().getColor(R.color.selected_row_background));
            }
        };
    }


    /**
     * Works as a toggle: if unselectItem removed an entry for this position, the tap deselected
     * the row and nothing else happens. Otherwise lfd is appended, and the first entry with this
     * position that has a check frame gets its check shown 100 ms later.
     */
    public void selectItem(int position, ListItemRecFileData lfd) {
        if (!unselectItem(position)) {
            try {
                MultiSelectList.getinstance().getList(mIndex).add(lfd);
                int size1 = MultiSelectList.getinstance().getList(mIndex).size();
                for (int i = 0; i < size1; i++) {
                    ListItemRecFileData lid = MultiSelectList.getinstance().getList(mIndex).get(i);
                    if (lid.position == position && lid.checkFrameHolder != null) {
                        mHandler.postDelayed(createRunnable(lid), 100);
                        return;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Only an entry whose check frame is non-null is removed, after its check is hidden and the
     * ripple background restored. Returns false when no such entry exists, which selectItem reads
     * as a request to select.
     */
    public boolean unselectItem(int position) {
        try {
            int size1 = MultiSelectList.getinstance().getList(mIndex).size();
            for (int i = 0; i < size1; i++) {
                ListItemRecFileData lid = MultiSelectList.getinstance().getList(mIndex).get(i);
                if (lid.position == position) {
                    if (lid.checkFrameHolder != null) {
                        lid.checkFrameHolder.setVisibility(View.GONE);
                        lid.viewHolder.setBackgroundDrawable(CallRecorderApp.getInstance().getResources().getDrawable(R.drawable.ripple_list_item));
                        // Returning straight after the removal keeps the loop from going on with a
                        // size that no longer matches the list.
                        MultiSelectList.getinstance().getList(mIndex).remove(i);
                        return true;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    public void deselectAll() {
        MultiSelectList.getinstance().getList(mIndex).clear();
        // Redrawing lets getView put the unselected background back on every visible row.
        notifyDataSetChanged();
    }

    /**
     * Linear scan of the selection list by adapter position; getView calls it for each call row it
     * binds.
     */
    public boolean isSelected(int position) {
        boolean retVal = false;
        int size1 = MultiSelectList.getinstance().getList(mIndex).size();
        for (int i = 0; i < size1; i++) {
            ListItemRecFileData lid = MultiSelectList.getinstance().getList(mIndex).get(i);
            if (lid.position == position) {
                return true;
            }
        }
        return retVal;
    }

    public void dataLoaded() {
        clear();
        adsAdded = false;
        // Items are added as they appear in the shared list, so any headers already in that list
        // keep their places.
        int size = FileListData.getInstance(mIndex).size();
        for (int i = 0; i < size; i++) {
            RecFileData s = FileListData.getInstance(mIndex).get(i);
            add(s);
        }
        // When ads are not ready yet, addAds can still be called later with the same index.
        if (FacebookNativeAds.getInstance().adsReady) {
            addAds(mIndex);
        } else {
            notifyDataSetChanged();
        }
    }

    /**
     * For 10 recordings, a placeholder is inserted at 3 (size becomes 11), and at 11, where diff
     * is 8, a second one is appended after the last recording, giving 12 rows.
     */
    public void addAds(int index) {
        try {
            if (!adsAdded) {
                adsAdded = true;
                int i = 0;

                // Insert an ad placeholder at adStartFromPosition and then every adFrequency rows
                int size = FileListData.getInstance(index).size();
                // size grows with each insertion, so the loop keeps walking past the shifted rows
                // up to the new end.
                for (int t = 0; t < size; t++) {
                    int diff = i - adStartFromPosition;
                    if ((i == adStartFromPosition) || ((diff > 0) && (diff % adFrequency == 0))) {
                        RecFileData ad = new RecFileData();
                        ad.isAd = true;
                        insert(ad, i);
                        size++;
                    }
                    i++;
                }
                notifyDataSetChanged();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs getAdditionalContactData for every item that is not a header and for any item not yet
     * loaded, marking the returned object as loaded.
     */
    public void prepareSearchData() {
        int size = FileListData.getInstance(mIndex).size();
        for (int i = 0; i < size; i++) {
            RecFileData d = FileListData.getInstance(mIndex).get(i);
            if (!d.contactDataLoaded || !d.isheader) {
                d = CallDataManager.getInstance().getAdditionalContactData(d);
                d.contactDataLoaded = true;
            }
        }
    }

    /**
     * Scrolls to the first call row on the same day as cgd.timestamp, skipping headers and ad
     * rows. A row that cannot be read stops the search.
     */
    public void gotoDate(ListView lv, SummarizedCallGraphData cgd) {
        int size = getCount();
        for (int i = 0; i < size; i++) {
            try {
                RecFileData aFile = getItem(i);
                if ((aFile.isheader == false) && (aFile.isAd == false)) {
                    if (LoadFilesTaskFragment.isSameDay(cgd.timestamp, Long.parseLong(aFile.timestamp))) {
                        // Stepping back one row selects the item just above the match; a match at
                        // 5 selects 4.
                        i--;
                        lv.setSelection(i);
                        return;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                return;
            }
        }
    }


    String mSearchString;
    boolean searchActive = false;

    /**
     * Case-insensitive substring match against name, then Phone, then note. Each item is added at
     * most once, and ad placeholders are not carried into the results.
     */
    public void setSearch(String string) {
        try {
            mSearchString = string;
            searchActive = true;
            clear();
            int size = FileListData.getInstance(mIndex).size();
            for (int i = 0; i < size; i++) {
                RecFileData d = FileListData.getInstance(mIndex).get(i);
                // Pattern.quote makes the search text match literally, so characters such as "."
                // or "+" in a phone number are not read as regex syntax.
                if ((d.name != null) && (Pattern.compile(Pattern.quote(string), Pattern.CASE_INSENSITIVE).matcher(d.name).find())) {
                    add(d);
                } else if ((d.Phone != null) && (Pattern.compile(Pattern.quote(string), Pattern.CASE_INSENSITIVE).matcher(d.Phone).find())) {
                    add(d);
                } else if ((d.note != null) && (Pattern.compile(Pattern.quote(string), Pattern.CASE_INSENSITIVE).matcher(d.note).find())) {
                    add(d);
                }
            }
            notifyDataSetChanged();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Does nothing unless a search is running; otherwise refills the adapter from the full shared
     * list.
     */
    public void stopSearch() {
        if (searchActive == true) {
            clear();
            searchActive = false;
            int size = FileListData.getInstance(mIndex).size();
            for (int i = 0; i < size; i++) {
                RecFileData s = FileListData.getInstance(mIndex).get(i);
                add(s);
            }
            notifyDataSetChanged();
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        RecFileData rowData = getItem(position);
        // An out-of-range or missing item yields no view.
        if (rowData == null) {
            return null;
        }
        // An ad row has no call data: it shows an empty placeholder of its own.
        if (rowData.isAd) {
            return mInflater.inflate(R.layout.dummy, parent, false);
        }
        // Fills in contact details before binding; the loaded flag is set on the object that
        // getAdditionalContactData returns.
        if (!rowData.contactDataLoaded || !rowData.isheader) {
            rowData = CallDataManager.getInstance().getAdditionalContactData(rowData);
            rowData.contactDataLoaded = true;
        }

        View v = convertView;
        boolean newView = false;
        // A recycled view is reused only if its tag is a RecItemViewHolder. Ad rows come from
        // another layout and carry no such tag, so they are never rebound as call rows.
        if ((v == null) || (((v.getTag()) == null) || ((v.getTag()) != null) && (!(v.getTag() instanceof RecItemViewHolder)))) {
            newView = true;
        }

        RecItemViewHolder holder;
        if (newView) {
            v = mInflater.inflate(R.layout.call_row, parent, false);
            holder = new RecItemViewHolder();
            holder.callHeaderHolder = (RelativeLayout) v.findViewById(R.id.call_header_holder);
            holder.callRowHolder = (RelativeLayout) v.findViewById(R.id.call_row_holder);

            holder.dayHeadeTitle = (TextView) v.findViewById(R.id.date);
            holder.AvatarImage = (ImageView) v.findViewById(R.id.avatar_image);
            holder.call_date = (TextView) v.findViewById(R.id.call_date);
            holder.call_duration = (TextView) v.findViewById(R.id.call_duration);
            holder.call_type = (ImageView) v.findViewById(R.id.call_type);
            holder.phone_number = (TextView) v.findViewById(R.id.phone_number);
            holder.user_name = (TextView) v.findViewById(R.id.user_name);
            holder.cloud = (ImageView) v.findViewById(R.id.cloud);
            holder.noteImageView = (ImageView) v.findViewById(R.id.small_note);

            holder.row_back = (RelativeLayout) v.findViewById(R.id.joke_row_header);

            holder.checkHolder = (RelativeLayout) v.findViewById(R.id.check_holder);
            holder.firstLetter = (TextView) v.findViewById(R.id.first_letter);
            holder.secondLetter = (TextView) v.findViewById(R.id.second_letter);
            v.setTag(holder);
        } else {
            holder = (RecItemViewHolder) v.getTag();
        }

        // A header shows only its title and returns before any call-row binding.
        if (rowData.isheader) {
            v.setClickable(true);
            holder.callHeaderHolder.setVisibility(View.VISIBLE);
            holder.callRowHolder.setVisibility(View.GONE);
            holder.dayHeadeTitle.setText(rowData.headertitle);
            return v;
        }

        Log.v("TEST", "SHOW TYPE : ADAPTER : " + rowData.type);
        v.setClickable(false);
        holder.callHeaderHolder.setVisibility(View.GONE);
        holder.callRowHolder.setVisibility(View.VISIBLE);
        // Clearing the avatar first keeps a recycled row from briefly showing the previous row's
        // image while ImageLoader fetches the new one.
        holder.AvatarImage.setImageDrawable(null);
        ImageLoader.getInstance().displayImage(rowData.user_id, holder.AvatarImage, CallRecorder.getimageoptions());
        holder.call_date.setText(DateUtils.getRelativeDateTimeString(m_ctx, Long.parseLong(rowData.timestamp), DateUtils.MINUTE_IN_MILLIS, DateUtils.WEEK_IN_MILLIS, 0));

        // Highlights the part of the row tagged "zika_row_header" when this position has an entry
        // in the selection list.
        int size1 = MultiSelectList.getinstance().getList(mIndex).size();
        for (int i = 0; i < size1; i++) {
            ListItemRecFileData lid = MultiSelectList.getinstance().getList(mIndex).get(i);
            if (lid.position == position) {
                View vv = v.findViewWithTag("zika_row_header");
                if (vv != null) {
                    vv.setBackgroundColor(CallRecorderApp.getInstance().getResources().getColor(R.color.selected_row_background));
                }
            }
        }

        if (rowData.Phone.contentEquals("Welcome")) {
            rowData.name = "callrec";
        }

        // Rows without a name show the ignore_contacts text and a "?" initial.
        if ((rowData.name == null) || (rowData.name.length() == 0)) {
            holder.user_name.setText(m_ctx.getResources().getString(R.string.ignore_contacts));
            holder.firstLetter.setText("?");
            holder.secondLetter.setText("");
        } else {
            holder.firstLetter.setText("");
            holder.secondLetter.setText("");
            holder.user_name.setText(rowData.name);
            // The first letters of the first two words become the initials: "Ana Maria Lopes"
            // gives "A" and "M". A leading space gives an empty first word, so " Bob" gives no
            // first initial and "B" as the second, which is why each word's length is checked.
            String[] splitString = rowData.name.split("\\s+");
            if (splitString != null) {
                if (splitString.length > 0) {
                    String bb = splitString[0];
                    if (bb != null) {
                        if (bb.length() > 0) {
                            holder.firstLetter.setText(splitString[0].substring(0, 1));
                        }
                    }
                }
                if (splitString.length > 1) {
                    String bb = splitString[1];
                    if (bb != null) {
                        if (bb.length() > 0) {
                            holder.secondLetter.setText(splitString[1].substring(0, 1));
                        }
                    }
                }
            }
        }
        holder.phone_number.setText(rowData.Phone);

        // Selection is re-applied on every bind because a recycled view may still carry another
        // row's selected look.
        if (isSelected(position)) {
            holder.row_back.setBackgroundColor(CallRecorderApp.getInstance().getResources().getColor(R.color.selected_row_background));
            holder.checkHolder.setVisibility(View.VISIBLE);
        } else {
            holder.row_back.setBackgroundDrawable(CallRecorderApp.getInstance().getResources().getDrawable(R.drawable.ripple_list_item));
            holder.checkHolder.setVisibility(View.GONE);
        }
        String note = rowData.note;

        if ((note != null) && (note.length() > 0)) {
            if (holder.noteImageView != null) {
                holder.noteImageView.setVisibility(View.VISIBLE);
            }
        } else {
            if (holder.noteImageView != null) {
                holder.noteImageView.setVisibility(View.GONE);
            }
        }
        // Any type other than "inc", null included, is drawn as an outgoing call.
        if ((rowData.type == null) || (!rowData.type.contentEquals("inc"))) {
            holder.call_type.setImageResource(R.drawable.ic_outgoing_call);
            holder.AvatarImage.setImageResource(R.drawable.ic_call_out);
            Log.e("FileAdapter", "call type is " + rowData.type);
        } else {
            holder.call_type.setImageResource(R.drawable.ic_incoming_call);
            holder.AvatarImage.setImageResource(R.drawable.ic_call_in);
            Log.e("FileAdapter", "inc call type is " + rowData.type);

        }

        // A sync status matching none of the three constants leaves the cloud icon the recycled
        // view already had.
        if (rowData.sync_status == FileUtil.SYNC_STATUS_NOT_SYNCED) {
            holder.cloud.setImageResource(R.drawable.ic_cloud_empty);
        } else if (rowData.sync_status == FileUtil.SYNC_STATUS_UPLOADING) {
            // The animation drawable does not play by itself; start has to be called after it is
            // set.
            holder.cloud.setImageResource(R.drawable.cloud_uploading_animation);
            ((AnimationDrawable) holder.cloud.getDrawable()).start();
        } else if (rowData.sync_status == FileUtil.SYNC_STATUS_SYNCED) {
            holder.cloud.setImageResource(R.drawable.ic_cloud);
        }

        try {
            // A missing duration counts as 0 seconds and shows "00:00". If parsing fails, the
            // previously stored durationstring is shown instead.
            if ((rowData.duration == null) || (rowData.duration.length() == 0)) {
                rowData.duration = "0";
            }
            rowData.durationstring = getDurationString(Integer.parseInt(rowData.duration));
        } catch (Exception e) {
            e.printStackTrace();
        }

        holder.call_duration.setText(rowData.durationstring);
        return v;
    }

    /**
     * Hours appear only when non-zero: 3725 seconds gives 1 h, 2 min, 5 s and "01:02:05", while
     * 125 seconds gives "02:05".
     */
    private String getDurationString(int seconds) {

        int hours = seconds / 3600;
        int minutes = (seconds % 3600) / 60;
        seconds = seconds % 60;
        if (hours > 0) {
            return twoDigitString(hours) + ":" + twoDigitString(minutes) + ":" + twoDigitString(seconds);
        }
        return twoDigitString(minutes) + ":" + twoDigitString(seconds);
    }

    /**
     * Pads single digits with a leading zero: 7 gives "07" and 42 stays "42".
     */
    private String twoDigitString(int number) {
        if (number == 0) {
            return "00";
        }
        if (number / 10 == 0) {
            return "0" + number;
        }
        return String.valueOf(number);
    }

    @Override
    public void onPendingTaskStatus(int taskId, int status, int value) {
    }
}
