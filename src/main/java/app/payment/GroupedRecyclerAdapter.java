package app.payment;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import java.util.HashMap;
import java.util.Map;

import org.zakariya.stickyheaders.StickyHeaderLayoutManager;

/**
 * A list of groups, each a header followed by its children (for instance a month and its
 * transactions). A subclass tells the counts and makes and binds the two kinds of rows; this
 * class maps adapter positions to groups and children, and tells StickyHeaderLayoutManager which
 * rows are headers.
 */
public abstract class GroupedRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
        implements StickyHeaderLayoutManager.SectionHeaders {

    private static final int TYPE_GROUP = 0;
    private static final int TYPE_CHILD = 1;

    /** Adapter positions already looked up: {group, child}, child -1 for the group's header. */
    public final Map<Integer, int[]> positionCache = new HashMap<>();
    /** The adapter position of each group's header, by group. */
    public final Map<Integer, Integer> sectionCache = new HashMap<>();

    public abstract int getGroupCount();

    public abstract int getChildCount(int groupIndex);

    public abstract boolean isGroupValid(int groupIndex);

    public abstract GroupViewHolder onCreateGroupViewHolder(ViewGroup parent);

    public abstract ChildViewHolder onCreateChildViewHolder(ViewGroup parent);

    public abstract void onBindGroupViewHolder(GroupViewHolder holder, int groupIndex);

    public abstract void onBindChildViewHolder(ChildViewHolder holder, int groupIndex, int childPosition);

    /** Works out again where every group's header stands, after the groups have changed. */
    public void rebuildSections() {
        positionCache.clear();
        sectionCache.clear();
        int start = 0;
        for (int group = 0; group < getGroupCount(); group++) {
            sectionCache.put(group, start);
            start += 1 + getChildCount(group);
        }
    }

    @Override
    public int getItemCount() {
        int count = 0;
        for (int group = 0; group < getGroupCount(); group++) {
            count += 1 + getChildCount(group);
        }
        return count;
    }

    @Override
    public int getItemViewType(int position) {
        return locate(position)[1] < 0 ? TYPE_GROUP : TYPE_CHILD;
    }

    @Override
    public boolean isSectionHeader(int adapterPosition) {
        return adapterPosition >= 0 && adapterPosition < getItemCount() && locate(adapterPosition)[1] < 0;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return viewType == TYPE_GROUP ? onCreateGroupViewHolder(parent) : onCreateChildViewHolder(parent);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        int[] place = locate(position);
        if (!isGroupValid(place[0])) {
            return;
        }
        if (place[1] < 0) {
            onBindGroupViewHolder((GroupViewHolder) holder, place[0]);
        } else {
            onBindChildViewHolder((ChildViewHolder) holder, place[0], place[1]);
        }
    }

    private int[] locate(int position) {
        int[] place = positionCache.get(position);
        if (place != null) {
            return place;
        }
        int start = 0;
        place = new int[]{getGroupCount() - 1, -1};
        for (int group = 0; group < getGroupCount(); group++) {
            int children = getChildCount(group);
            if (position <= start + children) {
                place = new int[]{group, position - start - 1};
                break;
            }
            start += 1 + children;
        }
        positionCache.put(position, place);
        return place;
    }

    /** The row of a group's header. */
    public static class GroupViewHolder extends RecyclerView.ViewHolder {
        public GroupViewHolder(View itemView) {
            super(itemView);
        }
    }

    /** The row of one child of a group. */
    public static class ChildViewHolder extends RecyclerView.ViewHolder {
        public ChildViewHolder(View itemView) {
            super(itemView);
        }
    }
}
