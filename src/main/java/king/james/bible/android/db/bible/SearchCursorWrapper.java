package king.james.bible.android.db.bible;

import android.database.Cursor;
import android.database.CursorWrapper;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Cursor wrapper that filters out some records that were returned by the query.
 */
public class SearchCursorWrapper extends CursorWrapper {
        /**
         * Lowercased search words; each is quoted into a regex, so a word matches as plain text.
         */
        private String[] filter;
        /**
         * Maps wrapper position to underlying cursor row; only the first count entries are
         * meaningful after filtering.
         */
        private int[] index;
        private int count = 0;
        private int pos = 0;
		
        /**
         * Initializes a new wrapper for the specified cursor.
         *
         * Only records where one of the two given columns contains at least one of the
         * search words (case-insensitive) are kept in the wrapped cursor.
         *
         * @param cursor The underlying cursor to wrap.
         * @param search The words to look for.
         * @param column The indexes of the two text columns to search in.
         */
        public SearchCursorWrapper(Cursor cursor, String[] search, int[] column) {
            super(cursor);
            filter=search;
            for(int i=0; filter!=null && i<filter.length; i++){
            	filter[i]=filter[i].toLowerCase();
            }
            if (filter!=null) {
            	int matchCount;
            	count=super.getCount();	
            	index=new int[count];
            	boolean matched;
            	// A row is recorded once even when several words match, because pos advances only
            	// after all words are tried.
            	for (int i=0; i<count; i++) {
            		super.moveToPosition(i);
            		matched=false;
            		for(String word: filter){
            			// matches() needs the whole string to match, hence the (.*) on both sides
            			// to find the word anywhere.
            			matchCount=getString(column[0]).toLowerCase().matches("(.*)"+Pattern.quote(word)+"(.*)") ? 1 : 0;
            			matchCount+=getString(column[1]).toLowerCase().matches("(.*)"+Pattern.quote(word)+"(.*)") ? 1 : 0;
                		if(matchCount>0){
            				index[pos]=i;
            				matched=true;
                		}
            		}
                        if(matched)
                        pos++;
                    }
                    // From here on count is the number of kept rows, and getCount() reports it
                    // instead of the query's row count.
                    count=pos;
                    pos=-1;
                    // Leaves the wrapper, like a fresh cursor, before its first kept row.
                    super.moveToPosition(-1);
            }
            else {
            	count=super.getCount();
            	index=new int[count];
            	for(int i=0; i<count; i++){
            		index[i]=i;
            	}
            	pos=-1;
            }
        }

private static boolean skip(CharSequence txt, String text) {
        final Pattern pattern = Pattern.compile( "\\<.*?" + text + ".*?\\>", Pattern.DOTALL );
        final Matcher matcher = pattern.matcher( txt );
        return matcher.find();
}
   


        @Override
        public boolean move(int offset) {
            return moveToPosition(pos + offset);
        }

        @Override
        public boolean moveToNext() {
            return moveToPosition(pos + 1);
        }

        @Override
        public boolean moveToPrevious() {
            return moveToPosition(pos - 1);
        }

        @Override
        public boolean moveToFirst() {
            return moveToPosition(0);
        }

        @Override
        public boolean moveToLast() {
            return moveToPosition(count - 1);
        }

        @Override
        public boolean moveToPosition(int position) {
            // Out-of-range positions return false and leave the wrapper and the underlying cursor
            // before the first or after the last row.
            if (position < count && position >= 0) {
                pos = position;
                // Translates the filtered position to the underlying row through index.
                return super.moveToPosition(index[position]);
            }
            pos = position < 0 ? -1 : count;
            super.moveToPosition(position < 0 ? -1 : super.getCount());
            return false;
        }

        @Override
        public int getCount() {
            return count;
        }

        @Override
        public int getPosition() {
            return pos;
        }
    }
