/*
 * Lists the stored bookmarks from a database cursor in a ListView. Each row shows a row number, an
 * Arabic title in a custom font, and a delete icon that confirms through a dialog, deletes by the
 * row's _id, then requeries the cursor and refreshes the list. Tapping a row writes its section
 * and position to the default shared preferences, opens ReadingActivity and finishes the host. The
 * cursor is kept in a field for the fragment's life and closed in onDestroy.
 */
package com.solriren.fragments;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Typeface;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import com.solriren.R;
import com.solriren.activity.QuranNavigationActivity;
import com.solriren.activity.ReadingActivity;
import com.solriren.data.QuranDatabaseManager;
import com.solriren.dialogs.QforDialog;

public class BookmarksFragment extends Fragment {

    public SharedPreferences sharedpreferences;
    QuranDatabaseManager quranDatabaseManager;
    Cursor bookmarks;
    Typeface noor_e_hira_font;

    Context context;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_bookmarks, container, false);
        try {
            // A failed font load is only printed, which leaves noor_e_hira_font null for every
            // row.
            noor_e_hira_font = Typeface.createFromAsset(getActivity().getAssets(), "fonts/noorehira.ttf");
        }catch (Exception e){
            e.printStackTrace();
        }
        context=rootView.getContext();
        ListView myList = (ListView) rootView.findViewById(R.id.bookmarksListView);

        quranDatabaseManager=new QuranDatabaseManager(context);
        bookmarks=quranDatabaseManager.getBookmarks();
        // The column names map in order to the view ids on the next line: aya to Trans, tname to
        // TitleEn and name to TitleAr.
        String[] fromFieldNames = {"aya", "tname", "name"};

        SimpleCursorAdapter   myCursorAdaptor = new SimpleCursorAdapter(context, R.layout.bookmark_list_row, bookmarks, fromFieldNames, new int[]{R.id.Trans, R.id.TitleEn, R.id.TitleAr}) {
            @Override
            public View getView(final int position, View convertView, ViewGroup parent) {
                final View view = super.getView(position, convertView, parent);
                TextView rowNumber=(TextView)view.findViewById(R.id.rowId);
                // position starts at 0, so the first row shows "1 -".
                rowNumber.setText(position+1+" -");

                TextView ayaView=(TextView)view.findViewById(R.id.Trans);
                String aya=""+ayaView.getText();
                // Text without a colon gets a prefix, so "5" becomes "Aya: 5". The base getView
                // binds the text from the cursor again on every call, so a recycled view is not
                // prefixed twice.
                if(!aya.contains(":")) {
                    ayaView.setText("Aya: " +aya);
                }
                TextView titleAr=(TextView)view.findViewById(R.id.TitleAr);
                titleAr.setTypeface(noor_e_hira_font);
                TextView titleEn=(TextView)view.findViewById(R.id.TitleEn);
                titleEn.setSelected(true);
                ImageView delete=(ImageView)view.findViewById(R.id.delete_bookmark);
                delete.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        final QforDialog dialog=new QforDialog(getActivity(),"",context.getString(R.string.remove_bookmark));
                        dialog.setPositiveButton(context.getString(R.string.common_ok), new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // The cursor is moved to the row captured by this getView call,
                                // because other rows may have moved it since. Without this, _id
                                // would come from whatever row it was last on.
                                bookmarks.moveToPosition(position);
                                boolean deleted = quranDatabaseManager.deleteBookMark(bookmarks.getInt(bookmarks.getColumnIndex("_id")));
                                Log.e("Bookmark", "Delete Clicked" + deleted);
                                if (deleted) {
                                    // This reloads the rows and redraws the list only on a
                                    // successful delete. If the delete fails, the list stays as it
                                    // was.
                                    bookmarks.requery();
                                    notifyDataSetChanged();
                                }
                            }
                        });
                    }
                });

                return view;
            }
        };
        myList.setAdapter(myCursorAdaptor);
        myList.setEmptyView(rootView.findViewById(R.id.emptyElement));
        myList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ((QuranNavigationActivity)getActivity()).setNavigatedTrue();
                // The adapter hands back the shared cursor, already moved to the clicked row.
                Cursor cursor = (Cursor) parent.getItemAtPosition(position);

                Intent i = new Intent(context, ReadingActivity.class);
                i.putExtra("isFromQuranNAvigation",true);
                sharedpreferences = PreferenceManager.getDefaultSharedPreferences(context);
                SharedPreferences.Editor editor = sharedpreferences.edit();
                int section = cursor.getInt(cursor.getColumnIndex("section_number"));
                int index = cursor.getInt(cursor.getColumnIndex("position"));

                editor.putInt("READ_OFFLINE_SECTION", section);
                editor.putInt("BOOKMARK_POSITION", index);
                editor.putString("READ_OFFLINE_FROM", "");
                // commit writes the three values synchronously, before the activity starts on the
                // next line.
                editor.commit();
                startActivity(i);
                getActivity().finish();
            }
        });

        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The field is null if onCreateView never ran, so the check avoids closing a cursor that
        // was never opened.
        if(bookmarks !=null)
            bookmarks.close();
    }
}
