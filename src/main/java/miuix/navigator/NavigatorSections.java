package miuix.navigator;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * The sections of the navigator's list, in order. Each section gives a run of rows; a list position
 * maps to a section and a position within it.
 */
public class NavigatorSections {

    /** A run of rows of the navigator's list. */
    public abstract static class Section {
        public abstract int getItemCount();

        public abstract long getItemId(int position);

        public abstract int getItemViewType(int position);

        public abstract void bindViewHolder(RecyclerView.ViewHolder holder, int position);
    }

    public final List<Section> sections = new ArrayList<>();

    public List<Section> getSections() {
        return sections;
    }

    public void add(Section section) {
        sections.add(section);
    }

    public void remove(Section section) {
        sections.remove(section);
    }

    /** Rows of all sections together. */
    public int getItemCount() {
        int count = 0;
        for (Section section : sections) {
            count += section.getItemCount();
        }
        return count;
    }

    /** The section holding the list position, or null past the end. */
    public Section getSection(int position) {
        for (Section section : sections) {
            int count = section.getItemCount();
            if (position < count) {
                return section;
            }
            position -= count;
        }
        return null;
    }

    /** The position within its section of the list position, or -1 past the end. */
    public int getPositionInSection(int position) {
        for (Section section : sections) {
            int count = section.getItemCount();
            if (position < count) {
                return position;
            }
            position -= count;
        }
        return -1;
    }
}
