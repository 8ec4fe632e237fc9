/*
 * Supplies ListView rows for story search results, given as lists of story ids in one of two
 * modes. With no second list the adapter is a flat list of stories, read through CacheManager's
 * story and issue lookups. With a second list it becomes sectioned: an optional header and block
 * for the current issue, then an optional header and block for other issues, read from
 * CacheManager's cached search data. getCount, getItemViewType and getItem share the same position
 * arithmetic, and getView uses them to pick a header or a story row. Story rows show the title, a
 * styled section-and-date line, the deck and a divider.
 */
package com.torlelor.bbwa.search;

import android.content.Context;
import android.graphics.Typeface;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.torlelor.bbwa.R;
import com.torlelor.bbwa.cache.CacheManager;
import com.torlelor.bbwa.clippings.ClippingsUtils;
import com.torlelor.bbwa.customviews.CustomFonts;
import com.torlelor.bbwa.dataobjects.Issue;
import com.torlelor.bbwa.dataobjects.Story;
import com.torlelor.bbwa.reader.ReaderUtils;
import com.torlelor.bbwa.text.CustomTypefaceSpan;

import java.util.List;

public class SearchStoryAdapter extends BaseAdapter {
    private static final int HEADER_TYPE = 0;
    private static final int BODY_TYPE = 1;

    private Context context;
    private List<String> thisIssueStoryIds;
    /**
     * A null value selects flat mode; any non-null list, even an empty one, selects sectioned mode
     * and decides which cache stories and issues are read from.
     */
    private List<String> otherIssuesStoryIds;
    private String searchParameter;

    public SearchStoryAdapter ( Context context, List<String> thisIssueStoryIds, List<String> otherIssuesStoryIds, String searchParameter ) {
        this.context = context;
        this.thisIssueStoryIds = thisIssueStoryIds;
        this.otherIssuesStoryIds = otherIssuesStoryIds;
        this.searchParameter = searchParameter;
    }

    /**
     * Replaces both lists without notifying the list view, so rows only change after
     * notifyDataSetChanged is called; passing null or a list for the second argument also switches
     * the mode.
     */
    public void setStoryIds ( List<String> thisIssueStoryIds, List<String> otherIssuesStoryIds ) {
        this.thisIssueStoryIds = thisIssueStoryIds;
        this.otherIssuesStoryIds = otherIssuesStoryIds;
    }

    public void setSearchParameter ( String searchParameter ) {
        this.searchParameter = searchParameter;
    }

    public String getSearchParameter () {
        return searchParameter;
    }

    @Override
    public int getCount () {
        int count;
        if ( otherIssuesStoryIds == null ) {
            count = thisIssueStoryIds.size();
        } else {
            // Example: 3 stories here and 2 elsewhere give 3 + 1 + 2 + 1 = 7 rows; 0 here and 2
            // elsewhere give 3; both empty gives 0, with no headers.
            count = thisIssueStoryIds.size();
            if ( count > 0 ) {
                // add header for this issue
                count += 1;
            }
            if ( otherIssuesStoryIds.size() > 0 ) {
                // add the other issues stories plus their header
                count += otherIssuesStoryIds.size() + 1;
            }
        }

        return count;
    }

    @Override
    public int getViewTypeCount () {
        return otherIssuesStoryIds == null ? 1 : 2;
    }

    @Override
    public int getItemViewType ( int position ) {
        int type = BODY_TYPE;

        if ( otherIssuesStoryIds != null ) {

            // In sectioned mode row 0 is always a header, whichever block comes first.
            if ( position == 0 ) {
                type = HEADER_TYPE;
            } else if ( thisIssueStoryIds.size() > 0 && position == thisIssueStoryIds.size() + 1 ) {
                type = HEADER_TYPE;
            }
        }

        return type;
    }

    @Override
    public Object getItem ( int position ) {
        Object item = null;
        if ( otherIssuesStoryIds == null ) {
            // There are no headers, simply return the story from the list based on the passed in position
            item = thisIssueStoryIds.get( position );
        } else {
            if ( position == 0 ) {
                // we don't have an item for the first header position
            } else if ( thisIssueStoryIds.size() > 0 ) {
                // Rows 1 to size map to indexes 0 to size-1, skipping the leading header.
                if ( position <= thisIssueStoryIds.size() ) {
                    // return the story from the top of the list
                    item = thisIssueStoryIds.get( position - 1 );
                } else if ( position == thisIssueStoryIds.size() + 1 ) {
                    // we don't have an item for the other issues header position
                } else {
                    // return the story from the bottom of the list
                    item = otherIssuesStoryIds.get( position - 2 - thisIssueStoryIds.size() );
                }
            } else {
                // we just have the other issues stories and one header, get the story from the bottom of the list
                item = otherIssuesStoryIds.get( position - 1 );
            }
        }

        return item;
    }

    @Override
    public long getItemId ( int position ) {
        return 0;
    }

    @Override
    public View getView ( int position, View convertView, ViewGroup parent ) {
        int type = getItemViewType( position );

        if ( type == HEADER_TYPE ) {
            if ( convertView == null ) {
                convertView = LayoutInflater.from( context ).inflate( R.layout.search_story_item_header_layout, null );
            }

            // The header layout's root view must itself be a TextView for this cast to succeed.
            TextView headerThisIssue = ( TextView ) convertView;

            // Row 0 gets the this-issue title only when that block exists; when it is empty, row 0
            // is the other-issues header, and the second header is always the other-issues one.
            if ( position == 0 && thisIssueStoryIds.size() > 0 ) {
                headerThisIssue.setText( context.getString( R.string.search_from_this_issue ) );
            } else {
                headerThisIssue.setText( context.getString( R.string.search_other_downloaded_issues ) );
            }
        } else {
            ViewHolder holder;
            if ( convertView == null ) {
                convertView = LayoutInflater.from( context ).inflate( R.layout.search_story_item_layout, null );
                holder = new ViewHolder( convertView );
            } else {
                holder = ( ViewHolder ) convertView.getTag();
            }

            // The story is looked up on each bind rather than held by the adapter.
            Story story = getStory( position );

            // When the cache has no story, nothing is rebound and the recycled row keeps its
            // earlier content.
            if ( story != null ) {
                // Title and deck are cleared when empty, so a recycled row does not keep the
                // previous story's text.
                if ( !TextUtils.isEmpty( story.printHeadline ) ) {
                    holder.title.setText( Html.fromHtml( story.printHeadline ).toString() );
                } else {
                    holder.title.setText( "" );
                }

                // These defaults stay in place when no issue or section is found: colour 0, which
                // is fully transparent, and an empty date.
                int sectionColor = 0;
                String issueDate = "";
                // Clipped stories carry their own date and special section index, so no issue
                // lookup is needed.
                if ( story.clippedTime > 0 ) {
                    sectionColor = ReaderUtils.getSectionColor( story.section, story.specialSectionIndex );
                    issueDate = ClippingsUtils.getLongDate( story.clippedIssueDate );
                } else {
                    Issue mIssue;

                    // The issue is read from the same cache the story came from, matching
                    // getStory's choice.
                    if ( otherIssuesStoryIds == null ) {
                        mIssue = CacheManager.getInstance( context ).getIssue( story.issueId );
                    } else {
                        mIssue = CacheManager.getInstance( context ).getCachedSearchIssue( story.issueId );
                    }

                    if ( mIssue != null ) {
                        Issue.Section s = mIssue.getSection( story.section );
                        if ( s != null ) {
                            sectionColor = ReaderUtils.getSectionColor( story.section, s.specialSectionIndex );
                        }
                        issueDate = mIssue.date;
                    }

                }
                String headerText = "";
                Spannable spanHeaderText;

                if ( !TextUtils.isEmpty( story.section ) ) {
                    headerText = story.section;
                    spanHeaderText = new SpannableString( headerText + " " + issueDate );

                    Typeface typefaceBold = CustomFonts.getTypeface( context, context.getString( R.string.Roboto_Black ) );
                    // For a section "Markets" the text is "Markets " plus the date; the bold font
                    // and the section colour both cover characters 0 to 7, the section name only.
                    spanHeaderText.setSpan( ( new CustomTypefaceSpan( null, typefaceBold, R.dimen.font_search_section_date_size ) ), 0, headerText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE );

                    spanHeaderText.setSpan( new ForegroundColorSpan( sectionColor ), 0, headerText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE );
                } else {
                    spanHeaderText = new SpannableString( issueDate );
                }

                Typeface typefaceNormal = CustomFonts.getTypeface( context, context.getString( R.string.BWHaasText_55Roman ) );
                // This span begins where the section name ends, so it covers the space and the
                // date; with no section, headerText is empty and the span covers the whole date.
                spanHeaderText.setSpan( ( new CustomTypefaceSpan( null, typefaceNormal, R.dimen.font_search_section_date_size ) ), headerText.length(), spanHeaderText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE );

                holder.sectionDate.setText( spanHeaderText );

                if ( !TextUtils.isEmpty( story.printDeck ) ) {
                    holder.body.setText( Html.fromHtml( story.printDeck ).toString() );
                } else {
                    holder.body.setText( "" );
                }

                // Hidden only on the last story before the other-issues header, so that header is
                // not preceded by a line.
                holder.divider.setVisibility( shouldHideDivider( position ) ? View.INVISIBLE : View.VISIBLE );
            }
        }

        return convertView;
    }

    private Story getStory ( int position ) {
        // getItem returns null for header rows, but getView only calls this for body rows.
        String storyId = ( String ) getItem( position );

        if ( otherIssuesStoryIds == null ) {
            return CacheManager.getInstance( context ).getStory( storyId );
        } else {
            return CacheManager.getInstance( context ).getCachedSearchStory( storyId );
        }
    }

    private boolean shouldHideDivider ( int position ) {
        // Example: with 3 stories here, row 3 is the last one above the header at row 4; flat mode
        // never hides a divider.
        return otherIssuesStoryIds != null && thisIssueStoryIds.size() > 0 && position == thisIssueStoryIds.size();
    }

    private static class ViewHolder {
        TextView title;
        TextView sectionDate;
        TextView body;
        View divider;

        public ViewHolder ( View container ) {
            title = ( TextView ) container.findViewById( R.id.search_story_title );
            sectionDate = ( TextView ) container.findViewById( R.id.search_story_section_date );
            body = ( TextView ) container.findViewById( R.id.search_story_body );
            divider = container.findViewById( R.id.search_story_divider );

            container.setTag( this );
        }
    }
}
