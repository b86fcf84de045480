/*
 * Shows every law entry of the current passus as a checkable list and lets the user edit which
 * entries belong to the active bookmark list, and add, rename, delete or switch those lists. All
 * the data lives in the shared LawDb.db database, keyed by LawDb.passusNo and by the bookmark id
 * held in the hidden bookmarkIdText view. reloadRows rebuilds the shared rows list from a join of
 * law_detail with law_book, and the adapter reads that list directly. For that reason, every
 * change to the database or to the search text calls reloadRows and then notifyDataSetChanged.
 * onCreate must run initViews before reloadRows, because the query reads searchText and
 * bookmarkIdText.
 */
package com.ek.kbible;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.android.gms.ads.AdView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LawBookmarkActivity extends AppCompatActivity {
	private ListView lawDetailList;
	/**
	 * One map per displayed law entry, keyed by the column aliases selected in reloadRows. Only
	 * reloadRows clears and refills it; getView and the checkbox listener index it by list
	 * position.
	 */
	private List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
	private TextView favesSelectedText;
	/**
	 * Both start empty. A row is highlighted only when its law_number and law_number_sub both
	 * equal these values.
	 */
	private String selectedLawNumber = "";
	private String selectedLawNumberSub = "";
	private EditText searchText;
	private TextView bookmarkIdText;
	private LawBookmarkAdapter adapter;
	private ImageButton selectAllButton;
	private ImageButton unselectAllButton;
	private ImageButton favesSelectedButton;

 /**
  * Reports rows.size() as its count and builds each row straight from the map at the same
  * position; it keeps no data of its own.
  */
 public class LawBookmarkAdapter  extends BaseAdapter {
	 	private LayoutInflater inflater;
	 	
 		public LawBookmarkAdapter(Context context) {
 			this.inflater = LayoutInflater.from(context);
 	 	}
		
 		@Override
 		public int getCount() {
 			return rows.size();
 		}

 		/**
 		 * Returns null and 0 for every position, so list item clicks always receive id 0.
 		 */
 		@Override
 		public Object getItem(int position) {
 			return null;
 		}

 		@Override
 		public long getItemId(int position) {
 			return 0;
 		}

		@Override
		public View getView(final int position, View convertView,ViewGroup parent) {
			LawBookmarkRowHolder holder = new LawBookmarkRowHolder();
	 			
	 		// Each call inflates a fresh row layout and ignores convertView; the holder is local
	 		// to this call and is not stored on the view.
	 		convertView =this.inflater.inflate(R.layout.row_law_bookmark, null);

	 		try {
				RelativeLayout rowLayout = (RelativeLayout) convertView.findViewById(R.id.rlDbLawdetail);
				rowLayout.setMinimumHeight(120);
				
                holder.idText 				= (TextView) convertView.findViewById(R.id.txtDbLawDetailRow_id);
                holder.nodus 				= (TextView) convertView.findViewById(R.id.txtDbLawDetailRow_Nodus);
                holder.bookmark 			= (TextView) convertView.findViewById(R.id.txtDbLawDetailRow_Bookmark);
                holder.nodusText			= (TextView) convertView.findViewById(R.id.txtDbLawDetailRow_Nodus_Text);
                holder.testament 			= (TextView) convertView.findViewById(R.id.txtDbLawDetailRow_Testament);
                holder.passusNo 	= (TextView) convertView.findViewById(R.id.txtDbLawDetailRow_Passus_No);
                holder.contentText	= (TextView) convertView.findViewById(R.id.txtDbLawDetailRow_Content_Text);
                holder.lawBookIdText	= (TextView) convertView.findViewById(R.id.txtDbLawDetailRow_LawBook_ID);
	 				
                holder.bookmarkCheck = (CheckBox)convertView.findViewById(R.id.chkLawDetail_Bookmark);
                
                holder.playNowCheck = (CheckBox)convertView.findViewById(R.id.chkLawDetail_Play_Now);
                holder.playNowCheck.setVisibility(CheckBox.INVISIBLE);
                
                // This uses the same view id as lawBookIdText, so the law_book_id written at the
                // end replaces the bookmark_id written earlier.
                holder.lawBookIdLabel = (TextView)convertView.findViewById(R.id.txtDbLawDetailRow_LawBook_ID);
                
	 			// Any exception from here on, such as a missing key giving null.toString(), is
	 			// caught below, and the partly filled row is still returned.
	 			HashMap<String, Object> row = (HashMap<String, Object>) rows.get(position);
	 			
	 			StringBuffer id 						= new StringBuffer().append(row.get("_id").toString());
	 			StringBuffer passus_no 					= new StringBuffer().append(row.get("PASSUS_NO").toString());
	 			StringBuffer law_name 			= new StringBuffer().append(row.get("law_name").toString());
	 			String chapter_layer_1 				= row.get("chapter_layer_1").toString();
	 			String chapter_layer_2 				= row.get("chapter_layer_2").toString();
	 			String chapter_layer_3 				= row.get("chapter_layer_3").toString();
	 			String law_number 					= row.get("law_number").toString();
	 			String law_number_sub 				= row.get("law_number_sub").toString();
	 			StringBuffer law_number_text 			= new StringBuffer().append(row.get("law_number_text").toString());
	 			StringBuffer law_content 				= new StringBuffer().append(row.get("law_content").toString());
	 			StringBuffer bookmark_id 				= new StringBuffer().append(row.get("bookmark_id").toString());
	 			String bookmark 							= row.get("bookmark").toString();
	 			String play_now 							= row.get("play_now").toString();
	 			String law_book_id 				= row.get("law_book_id").toString();
	 			
	 			// The holder field names do not match what they show: for example, bookmark
	 			// displays law_name, testament displays law_number and passusNo displays
	 			// law_number_sub.
	 			holder.idText.setText(id);
	 			holder.nodus.setText(passus_no);
	 			holder.bookmark.setText(law_name);
	 			holder.nodusText.setText(law_number_text);
	 			holder.testament.setText(law_number);
	 			holder.passusNo.setText(law_number_sub);
	 			holder.contentText.setText(law_content);
	 			holder.lawBookIdText.setText(bookmark_id);
	 			
	 			// bookmarkValue == 1 unboxes the Integer, so this compares values. A non-numeric string
	 			// throws NumberFormatException, which the outer catch swallows, leaving the rest
	 			// of the row unset.
	 			Integer bookmarkValue = Integer.valueOf(bookmark);
	 			boolean bookmarkChecked;
				// The bookmark column comes from ifnull(..., 0) in reloadRows, so an entry with no
				// law_book record in the active list shows as unchecked.
				if (bookmarkValue == 1) {
					bookmarkChecked = true;
				} else {
					bookmarkChecked = false;
				}
				holder.bookmarkCheck.setChecked(bookmarkChecked);
				
				// Play Now
				Integer playNowValue = Integer.valueOf(play_now);
				boolean playNowChecked;
				if (playNowValue == 1) {
					playNowChecked = true;
				} else {
					playNowChecked = false;
				}
				holder.playNowCheck.setChecked(playNowChecked);
				holder.lawBookIdLabel.setText(law_book_id);
				
				// With both selection fields empty, a row is highlighted only if its law_number
				// and law_number_sub are also empty strings; every other row gets the white
				// background.
				if (selectedLawNumber.equals(law_number) && selectedLawNumberSub.equals(law_number_sub)) {
					rowLayout.setBackgroundColor(getResources().getColor(R.color.md_light_blue_100));
				} else {
					rowLayout.setBackgroundColor(getResources().getColor(R.color.md_white_1000));
				}
				// Writes the new checked state for this one entry to law_book, then rebuilds the
				// whole list, so the checkbox always reflects the stored value.
				holder.bookmarkCheck.setOnClickListener(new View.OnClickListener() {
	 				@Override
	 				public void onClick(View v) {
	 					// v is the clicked checkbox itself; findViewById on a view returns that
	 					// view when its own id matches.
	 					CheckBox chkbox = (CheckBox) v.findViewById(R.id.chkLawDetail_Bookmark);
	 					@SuppressWarnings("unchecked")
						HashMap<String, Object> row = (HashMap<String, Object>) rows.get(position);
	 					// law_book_id is 0 when the entry had no matching law_book record (from
	 					// the ifnull in reloadRows). In that case the update targets _id 0.
	 					StringBuffer id 	= new StringBuffer().append(row.get("law_book_id").toString());
	 					
	 					// 為每次點選都對其做記憶，方便之後做選單對照
	 					StringBuffer updateSql = new StringBuffer();
	 					if (chkbox.isChecked()){
		 					updateSql.append("Update law_book set bookmark = 1 Where _id = " + id.toString() + "  ");
	 					} else {
	 						updateSql.append("Update law_book set bookmark = 0 Where _id = " + id.toString() + "  ");
	 					}
	 					LawDb.db.execSQL(updateSql.toString());
	 					updateSql.setLength(0);

	 					// Re-querying replaces every map in rows, so the position captured by this
	 					// listener refers to the new list from here on.
	 					reloadRows();
	 					
	 					adapter.notifyDataSetChanged();
 				}
 			});

			// Play Now
			holder.playNowCheck.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
						return;
				}

			});
			
			} catch (Exception ex) {
				ex.getMessage().toString();
				ex.printStackTrace();
			} finally {
			}
	 		return convertView;
	 	}
	}
	
	 /**
	  * Plain bag of view references for one row; getView fills it and discards it within the same
	  * call.
	  */
	 public final class LawBookmarkRowHolder {
		public TextView idText;
	 	public TextView nodus;
	 	public TextView bookmark;
	 	public TextView nodusText;
	 	public TextView testament;
	 	public TextView passusNo;
	 	public TextView contentText;
	 	public TextView lawBookIdText;
	 	public CheckBox bookmarkCheck;
	 	public CheckBox playNowCheck;
	 	public TextView lawBookIdLabel;
	}

	/**
	 * Each button gets its listener right after lookup. The search watcher is attached last, so it
	 * can safely reference the label views found before it.
	 */
	private void initViews() { 
		selectAllButton = (ImageButton) findViewById(R.id.btnLawBookmarkSelectAll);
		setupSelectAllButton();
        
        unselectAllButton = (ImageButton) findViewById(R.id.btnLawBookmarkUnSelectAll);
		setupUnselectAllButton();
        
        favesSelectedButton = (ImageButton) findViewById(R.id.btnLawBookmarkFavesSelected);
		setupFavesSelectedButton();      
        
        favesSelectedText = (TextView) findViewById(R.id.txtLawBookmarkFavesSelected);
        
		bookmarkIdText = (TextView) findViewById(R.id.txtLawBookmarkID);
		
		searchText = (EditText) findViewById(R.id.txtLawBookmarkSearch);
		setupSearchWatcher();
	}

    private void setupSelectAllButton() {
        selectAllButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            		String cur_bookmark = favesSelectedText.getText().toString();
    				// When the label text equals this literal prompt, an info dialog is shown and
    				// the method returns before the confirmation dialog.
    				if (cur_bookmark.compareTo("請選擇播放選單") == 0) {
    					AlertDialog.Builder dialog = new AlertDialog.Builder(LawBookmarkActivity.this);
    					dialog.setTitle(R.string.message_title_info);
    					dialog.setMessage("請先增加選單");
    					dialog.setNegativeButton(R.string.btn_text_ok, new DialogInterface.OnClickListener() {
    						@Override
    						public void onClick(DialogInterface dialog, int whichButton) {
    							dialog.dismiss();
    						}
    					});
    					dialog.show();
    					return;
    				}
            	
            	try {
                	AlertDialog.Builder dialog = new AlertDialog.Builder(LawBookmarkActivity.this);
                	dialog.setTitle("提示...");
                	dialog.setMessage("確定要全選???");
                	dialog.setPositiveButton(getResources().getString(R.string.btn_text_ok), new DialogInterface.OnClickListener() {
                		@Override
                		public void onClick(DialogInterface dialog, int whichButton) {
                				StringBuffer updateSql = new StringBuffer();
                				// Sets bookmark = 1 on every law_book record of the current passus
                				// and the list id shown in bookmarkIdText. Entries with no
                				// law_book record in that list are not inserted, so they stay
                				// unchecked.
                				updateSql.append(" update law_book set bookmark = 1  where 1 = 1  AND PASSUS_NO = '" + LawDb.passusNo + "'  AND bookmark_id = '" + bookmarkIdText.getText().toString() + "' ");
                				LawDb.db.execSQL(updateSql.toString());
                				updateSql.setLength(1);
                		
                				reloadRows();
                				adapter.notifyDataSetChanged();				
                            }
                        });
                	dialog.setNegativeButton(getResources().getString(R.string.btn_text_cancel), new DialogInterface.OnClickListener() {
                			@Override
                			public void onClick(DialogInterface dialog,int which) {
                			dialog.dismiss();
                		}
                	});
                	dialog.show();
                } catch (Exception ex) {
					ex.getMessage().toString();
					ex.printStackTrace();
                } finally {

                }
            }
        });
    }
 
    private void setupUnselectAllButton() {
    	unselectAllButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	try {
                	AlertDialog.Builder dialog = new AlertDialog.Builder(LawBookmarkActivity.this);
                	dialog.setTitle("提示...");
                	dialog.setMessage("確定要全部取消???");
                	dialog.setPositiveButton(getResources().getString(R.string.btn_text_ok), new DialogInterface.OnClickListener() {
                		@Override
                		public void onClick(DialogInterface dialog, int whichButton) {
                			StringBuffer updateSql = new StringBuffer();
            				// Mirror of select-all: clears bookmark on the same set of law_book
            				// records, then re-queries so all checkboxes show the result.
            				updateSql.append(" update law_book set bookmark = 0  where 1 = 1  AND PASSUS_NO = '" + LawDb.passusNo.toString() + "'  AND bookmark_id = '" + bookmarkIdText.getText().toString() + "' ");
                		
            				LawDb.db.execSQL(updateSql.toString());
            				updateSql.setLength(1);
                		
                			reloadRows();
                			adapter.notifyDataSetChanged();
                        }
                });
                dialog.setNegativeButton(getResources().getString(R.string.btn_text_cancel), new DialogInterface.OnClickListener() {
                			    @Override
                			    public void onClick(DialogInterface dialog,int which) {
                			        dialog.dismiss();
                        	}
                        	});
                	dialog.show();
                } catch (Exception ex) {
                    ex.getMessage().toString();
                    ex.printStackTrace();
                } finally {   
                }

            }
        });
    }
  
	/**
	 * Rebuilds rows from the database using the current passus, the active bookmark id and the
	 * search text. Callers must follow it with notifyDataSetChanged, because the adapter only
	 * reads rows.
	 */
	private void reloadRows() {
		StringBuffer sql = new StringBuffer();
		String search = searchText.getText().toString();
		// The search text is bound as a parameter
		String filter = " AND (     law_detail.law_content like '%' || ? || '%'         or law_detail.law_number_text like '%' || ? || '%' ) ";
		
		sql.append(" SELECT   ");
		sql.append(" law_detail._id    ");
		sql.append(" ,law_detail.PASSUS_NO    ");
		sql.append(" ,law_detail.law_name    ");
		sql.append(" ,law_detail.chapter_layer_1    ");
		sql.append(" ,law_detail.chapter_layer_2    ");
		sql.append(" ,law_detail.chapter_layer_3    ");
		sql.append(" ,law_detail.law_number    ");
		sql.append(" ,law_detail.law_number_sub    ");
		sql.append(" ,law_detail.law_number_text    ");
		sql.append(" ,law_detail.law_content    ");
		// The ifnull defaults turn a missing bookmark match into bookmark_id '' and bookmark,
		// play_now and law_book_id 0. getView relies on these values being parseable.
		sql.append(" ,ifnull(bookmark.bookmark_id, '') AS bookmark_id    ");
		sql.append(" ,ifnull(bookmark.bookmark_name, '') AS bookmark_name    ");
		sql.append(" ,ifnull(bookmark.bookmark, 0) AS bookmark    ");
		sql.append(" ,ifnull(bookmark.play_now, 0) AS play_now    ");
		sql.append(" ,ifnull(law_book_id, 0) AS law_book_id    ");
		sql.append(" FROM law_detail    ");
		// The subquery's PASSUS_NO comes from bookmark_name, which is null whenever the inner ON
		// fails. So the outer join only attaches law_book records whose bookmark_id is the active
		// id and whose PASSUS_NO is the current passus.
		sql.append(" LEFT OUTER JOIN (SELECT   ");
		sql.append("        bookmark_name.bookmark_name   ");
		sql.append("        ,bookmark_name.bookmark_id   ");
		sql.append("        ,bookmark_name.PASSUS_NO   ");
		sql.append("        ,law_book.law_number   ");
		sql.append("        ,law_book.law_number_sub   ");
		sql.append("        ,law_book.bookmark   ");
		sql.append("        ,law_book.play_now   ");
		sql.append("        ,law_book._id as law_book_id   ");
		sql.append("        FROM law_book   ");
		sql.append("        LEFT OUTER JOIN bookmark_name   ");
		sql.append("		ON bookmark_name.bookmark_id = law_book.bookmark_id   ");
		sql.append("        AND bookmark_name.bookmark_id = '" + bookmarkIdText.getText() + "'   ");
		sql.append("        AND law_book.PASSUS_NO = '" + LawDb.passusNo + "' ) AS bookmark   ");
				
		// Entries are matched on passus, law_number and law_number_sub together. An entry with no
		// matching law_book record still appears, through the LEFT OUTER JOIN.
		sql.append(" ON law_detail.PASSUS_NO = bookmark.PASSUS_NO   ");
		sql.append(" AND law_detail.law_number = bookmark.law_number   ");
		sql.append(" AND law_detail.law_number_sub = bookmark.law_number_sub   ");
		sql.append(" WHERE (law_detail.PASSUS_NO = '" + LawDb.passusNo + "' ) ");
		sql.append(filter);
		sql.append(" order by law_detail.law_number, law_detail.law_number_sub ");
		  
		// The two search arguments fill the two ? placeholders in filter, in order.
		Cursor c = LawDb.db.rawQuery(sql.toString(), new String[] { search, search });
		// If the query returns no rows, moveToFirst leaves no current row. The first getString
		// then throws inside the try, the catch absorbs it, and moveToNext returns false, so rows
		// ends up empty.
		c.moveToFirst();
		// 直接清除原來的資料
		rows.clear();

		// Each row becomes a new map and is added only when all 15 columns have been read; a row
		// whose read fails is skipped.
		do {
			try {
				HashMap<String, Object> map = new HashMap<String, Object>();
				
				// Column indexes 0 to 14 follow the order of the SELECT list above. Adding or
				// moving a column there means shifting these indexes.
				map.put("_id", c.getString(0));
				map.put("PASSUS_NO", c.getString(1));
				map.put("law_name", c.getString(2));
				map.put("chapter_layer_1", c.getString(3));
				map.put("chapter_layer_2", c.getString(4));
				map.put("chapter_layer_3", c.getString(5));
				map.put("law_number", c.getString(6));
				map.put("law_number_sub", c.getString(7));
				map.put("law_number_text", c.getString(8));
				map.put("law_content", c.getString(9));
				map.put("bookmark_id", c.getString(10));
				map.put("bookmark_name", c.getString(11));
				map.put("bookmark", c.getString(12));
	           map.put("play_now", c.getString(13));
	           map.put("law_book_id", c.getString(14));
	           rows.add(map);
			} catch (Exception ex) {
				ex.getMessage().toString();
				System.out.println(ex.getMessage().toString());
				ex.getMessage().toString();
			} 
		} while (c.moveToNext());
		c.close();
	}


	/**
	 * Creates a new bookmark list for the current passus after checking that the name is not empty
	 * and not already used. The new list starts with every law entry of the passus.
	 */
	private void showAddBookmarkDialog() {
		View dialog_view = LayoutInflater.from(this).inflate(R.layout.dialog_input, null);
		
		AlertDialog.Builder dialog_builder = new AlertDialog.Builder(this);
		dialog_builder.setTitle("請輸入新增的選單名稱。。。");
		dialog_builder.setView(dialog_view);
		
		dialog_builder.setPositiveButton(R.string.btn_text_ok, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
			String dialog_input_text = ((EditText) dialog_view.findViewById(R.id.dialog_input_text)).getText().toString();
				
				// An empty name shows an error dialog and writes nothing. Whitespace-only names
				// are not trimmed, so they pass this check.
				if (dialog_input_text.length() == 0) {
					AlertDialog.Builder dialog_alter = new AlertDialog.Builder(LawBookmarkActivity.this);
					dialog_alter.setTitle("訊息...");
					dialog_alter.setMessage("新增失敗，不可以是空白...");
					dialog_alter.setPositiveButton(R.string.btn_text_ok,new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog,int which) {
							dialog.dismiss();
						}
					});
					dialog_alter.show();
				} else {
					LawDb.bookmarkName = dialog_input_text.toString();
					// The name is stored in LawDb.bookmarkName before the duplicate check, even
					// when the check then rejects it.
					if (LawDb.isBookmarkNameExists(LawDb.passusNo, LawDb.bookmarkName)) {
						AlertDialog.Builder dialog_alter = new AlertDialog.Builder(LawBookmarkActivity.this);
						dialog_alter.setTitle("新增-提示...");
						dialog_alter.setMessage("相同的選單名稱已經存在...");
						dialog_alter.setPositiveButton(R.string.btn_text_ok, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,int which) {
									dialog.dismiss();
							}
						});
						dialog_alter.show();
						return;
					}
					
					// The new id is generated before the transaction starts, and both inserts
					// below use it.
					String bookmarkIdNew = LawDb.newId("bookmark_name", "BNI");
					try {
						// 開啟Transaction
						LawDb.db.beginTransaction();
						
						StringBuffer insertSql = new StringBuffer();
						// The list name is bound as a parameter; passusNo and the generated id are
						// placed directly into the SQL text.
						insertSql.append("" +
							" INSERT INTO bookmark_name " +
					            " ( PASSUS_NO, bookmark_name, bookmark_id)" +
					            " values   " +
					            " ( '" + LawDb.passusNo.toString() + "' , ? , '" + bookmarkIdNew.toString() + "' )  " +
					            "");
						LawDb.db.execSQL(insertSql.toString(), new Object[] { dialog_input_text.toString() });
						insertSql.setLength(0);
				
						// 新增Bookmark相關的Law Book
						insertSql.append("" +
								"INSERT INTO law_book " +
								" ( PASSUS_NO, law_name, law_number, law_number_sub, bookmark_id, bookmark)" +
								" SELECT     " +
								" PASSUS_NO  " +
								" , law_name  " +
								" , law_number  " +
								" , law_number_sub  " +
								" , '" + bookmarkIdNew.toString() + "'  " +
								" , 1  " +
								" FROM law_detail  WHERE PASSUS_NO = '" + LawDb.passusNo.toString() + "'" +
								"");
						// Copies every law_detail entry of the passus into law_book under the new
						// id with bookmark = 1, so a new list starts with all entries checked. The
						// screen keeps showing the previously active list.
						LawDb.db.execSQL(insertSql.toString());
						insertSql.setLength(0);
						
						// 設定Transaction成功,此後一定要commit
						// 否則所有更新會被還原
						LawDb.db.setTransactionSuccessful();
						
						String message = "新增完成..." + dialog_input_text;
						
						AlertDialog.Builder dialog_done = new AlertDialog.Builder(LawBookmarkActivity.this);
						dialog_done.setTitle("訊息...");
						dialog_done.setMessage(message);
						dialog_done.setPositiveButton(R.string.btn_text_ok, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,int which) {
									dialog.dismiss();
							}
						});
						dialog_done.show();
					} catch (Exception ex) {
						String message = ex.getMessage().toString();
						AlertDialog.Builder dialog_done = new AlertDialog.Builder(LawBookmarkActivity.this);
						dialog_done.setTitle("錯誤...");
						dialog_done.setMessage(message);
						dialog_done.setPositiveButton(R.string.btn_text_ok, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,int which) {
								dialog.dismiss();
								}
							});
						dialog_done.show();
					} finally {
						// 自動依成功或失敗來決定commit或rollback
						// 這行請寫在finally裡面 
						LawDb.db.endTransaction();
					}
				}
			}
		});
		
		dialog_builder.setNegativeButton(R.string.btn_text_cancel, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog,int which) {
				dialog.dismiss();
			}
		});		
		dialog_builder.show();
	}
	
	 private void showDeleteBookmarkDialog() {
			try {
					// If exactly one list exists for the passus, deletion is refused, so at least
					// one list remains.
					if (LawDb.countBookmarks(LawDb.passusNo) == 1) {
						AlertDialog.Builder dialog = new AlertDialog.Builder(LawBookmarkActivity.this);
						dialog.setTitle(R.string.MESSAGE_TITLE_INFO);
						dialog.setMessage("最少要留一個選單，無法全部刪除.。。。");
						dialog.setPositiveButton(R.string.btn_text_ok, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,int which) {
								dialog.dismiss();
							}
						});
						dialog.show();
						return;
					}
				
					AlertDialog.Builder dialog = new AlertDialog.Builder(this);
					dialog.setTitle("刪除提示...");
					dialog.setMessage("確定要移除???");
					dialog.setPositiveButton("確定", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
							try {
								// 開啟Transaction
								LawDb.db.beginTransaction();
						
								StringBuffer updateSql = new StringBuffer();
								
								// Deletes the list's name record and then all of its law_book
								// records inside one transaction, so either both are removed or
								// neither is.
								updateSql.append(" delete from bookmark_name  where 1 = 1  AND PASSUS_NO = '" + LawDb.passusNo.toString() + "'  AND bookmark_id = '" + bookmarkIdText.getText().toString() + "' ");
								LawDb.db.execSQL(updateSql.toString());
								updateSql.setLength(0);
								
								updateSql.append(" delete from law_book  where 1 = 1  AND PASSUS_NO = '" + LawDb.passusNo + "'  AND bookmark_id = '" + bookmarkIdText.getText().toString() + "' ");
								LawDb.db.execSQL(updateSql.toString());
								updateSql.setLength(0);						
							
								// 設定Transaction成功,此後一定要commit
								// 否則所有更新會被還原
								LawDb.db.setTransactionSuccessful();
						
							} catch (Exception ex) {
								String message = ex.getMessage().toString();
								AlertDialog.Builder errorDialog = new AlertDialog.Builder(LawBookmarkActivity.this);
								errorDialog.setTitle("錯誤...");
								errorDialog.setMessage(message);
								errorDialog.setPositiveButton(R.string.btn_text_ok, new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,int whichButton) {
										dialog.dismiss();
									}
								});
								errorDialog.show();
							} finally {
								// This runs whether the deletes succeeded or failed. It closes the
								// transaction and then reloads the labels and rows from
								// loadBookmarkInfo, whose element 0 is used as the id and element
								// 1 as the displayed name.
								LawDb.db.endTransaction();
				            
								ArrayList<String> array_string = LawDb.loadBookmarkInfo(LawDb.passusNo);
								bookmarkIdText.setText(array_string.get(0));
								favesSelectedText.setText(array_string.get(1));
								reloadRows();
								adapter.notifyDataSetChanged();
							}
						}
					});
					dialog.setNegativeButton("取消", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
							dialog.dismiss();
						}
					});
					dialog.show();	
			} catch (Exception ex) {
				String message = ex.getMessage().toString();
				AlertDialog.Builder dialog = new AlertDialog.Builder(LawBookmarkActivity.this);
				dialog.setTitle("錯誤...");
				dialog.setMessage(message);
				dialog.setPositiveButton(R.string.btn_text_ok, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog,int whichButton) {
							dialog.dismiss();
					}
				});
				dialog.show();

				ex.printStackTrace();
			} finally {
			}
		}
	 
		private void showRenameBookmarkDialog() {
			
			// The id is captured when the dialog opens and is used for the duplicate-name check.
			// The update itself reads bookmarkIdText again at the moment OK is pressed.
			String bookmark_id = bookmarkIdText.getText().toString();
			String bookmark_name =favesSelectedText.getText().toString();
			View dialog_view = LayoutInflater.from(this).inflate(R.layout.dialog_input, null);
			AlertDialog.Builder dialog_builder = new AlertDialog.Builder(this);
			dialog_builder.setTitle(R.string.message_title_info);
			dialog_builder.setView(dialog_view);
		
			dialog_builder.setPositiveButton(R.string.btn_text_ok, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					String dialog_input_text = ((EditText) dialog_view.findViewById(R.id.dialog_input_text)).getText().toString();
				
					if (dialog_input_text.length() == 0) {
						AlertDialog.Builder dialog_alter = new AlertDialog.Builder(LawBookmarkActivity.this);
						dialog_alter.setTitle(R.string.MESSAGE_TITLE_INFO);
						dialog_alter.setMessage("請輸入要修改的名稱 。。。");

						dialog_alter.setPositiveButton(R.string.btn_text_ok, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,int which) {
								dialog.dismiss();
							}
						});
						dialog_alter.show();
					} else {
						LawDb.bookmarkName = dialog_input_text.toString();
			
					// A name already used by another list is rejected and nothing is written.
					if (LawDb.isBookmarkNameTaken(LawDb.passusNo, LawDb.bookmarkName, bookmark_id)) {
						AlertDialog.Builder dialog_alter = new AlertDialog.Builder(LawBookmarkActivity.this);
						dialog_alter.setTitle("修改-提示...");
						dialog_alter.setMessage("相同的選單名稱已經存在。。。。。。");
						dialog_alter.setPositiveButton(R.string.btn_text_ok, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,int which) {
								dialog.dismiss();
							}
						});
						dialog_alter.show();
					} else {
						try {
							// 進行修改動作
							StringBuffer updateSql = new StringBuffer();
							
							// Only the bookmark_name record changes; law_book records keep the
							// same bookmark_id, so the checked entries are not affected.
							updateSql.append(" update bookmark_name set bookmark_name = ?  where 1 = 1   AND bookmark_id = '" + bookmarkIdText.getText().toString() + "'  AND PASSUS_NO = '" + LawDb.passusNo.toString() + "' ");
							LawDb.db.execSQL(updateSql.toString(), new Object[] { dialog_input_text });
							updateSql.setLength(1);
							
							// The label is updated only after execSQL returns without throwing.
							favesSelectedText.setText(dialog_input_text);

						} catch (Exception ex) {
							String message = ex.getMessage().toString();
							AlertDialog.Builder dialog_done = new AlertDialog.Builder(LawBookmarkActivity.this);
							dialog_done.setTitle("錯誤...");
							dialog_done.setMessage(message);
							dialog_done.setPositiveButton(R.string.btn_text_ok, new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,int which) {
									dialog.dismiss();
								}
							});
							dialog_done.show();
						} finally {
				        
						}
					}
				}
			}
	});
		dialog_builder.setNegativeButton(R.string.btn_text_cancel, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog,int which) {
				dialog.dismiss();
			}
		});		
		dialog_builder.show();
	}

	private void setupFavesSelectedButton() {
		favesSelectedButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			
				try {
					// The names are read fresh each time the button is pressed, and the dialog
					// indexes into this array by the chosen position.
					final String[] bookmark_names = LawDb.getBookmarkNames(LawDb.passusNo);
					
					AlertDialog.Builder dialog = new AlertDialog.Builder(LawBookmarkActivity.this);
					dialog.setTitle("請選擇播放選單");
					
					// With -1 passed, no item starts checked. Choosing an item acts at once, with
					// no OK button.
					dialog.setSingleChoiceItems(bookmark_names, -1,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,int which) {
							String bookmark_name = bookmark_names[which].toString();
							
							// Make the chosen bookmark the active one
							String bookmark_id = LawDb.getBookmarkIdByName(LawDb.passusNo, bookmark_name.toString());
							
							// The id is looked up by the chosen display name and then marked
							// active in the database before the labels are updated, so the next
							// reloadRows queries the new list.
							LawDb.setActiveBookmark(LawDb.passusNo, bookmark_id);
							
							bookmarkIdText.setText(bookmark_id);// 將bookmark id 放入
							favesSelectedText.setText(bookmark_name.toString());

							reloadRows();
 							adapter.notifyDataSetChanged();

							dialog.dismiss();

						}
					});
					dialog.setNegativeButton(R.string.btn_text_cancel, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog,int which) {
							dialog.dismiss();
						}
					});
					dialog.show();

				} catch (Exception ex) {
					ex.getMessage().toString();
					ex.printStackTrace();
				} finally {
				}
			}
		});
	}

    /**
     * Every text change re-runs the full query, so the list filters as the user types.
     */
    private void setupSearchWatcher() {
        searchText.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            	
            	reloadRows();
            	adapter.notifyDataSetChanged();
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }
    
	// 連接廣告控制項
	private void loadAdView() {
		// Only looks up the banner view by id; a failed cast is caught and printed instead of
		// stopping onCreate.
		try {
			@SuppressWarnings("unused")
			AdView adView = (AdView) this.findViewById(R.id.adView);// 使用ID來取得
		} catch (Exception ex) {
			ex.getMessage().toString();
			ex.printStackTrace();
		} finally {
		}
	}
	
	
	  @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_law_bookmark);
        
        Toolbar toolbar = (Toolbar) this.findViewById(R.id.law_bookmark_toolbar );// 使用ID來取得
        setSupportActionBar(toolbar);// Toolbar如同ActionBar一樣使用

        // Must come before the setText calls below and before reloadRows, which read the views it
        // looks up.
        initViews();
		
		setTitle("選單編修畫面");
			
		bookmarkIdText.setText("");  
        favesSelectedText.setText(getResources().getString(R.string.txt_please_select_bookmark));
		
		// When the passus has no list yet, a default one is created, so loadBookmarkInfo below has
		// a list to return.
		if (LawDb.countBookmarks(LawDb.passusNo) == 0) {
			LawDb.saveDefaultBookmark(LawDb.passusNo, LawDb.defaultBookmarkPrefix() + "_最愛");
		}
		
		// Element 0 is used as the active bookmark id and element 1 as its displayed name. These
		// values overwrite the placeholder texts set just above.
		ArrayList<String> array_string = LawDb.loadBookmarkInfo(LawDb.passusNo);
		bookmarkIdText.setText(array_string.get(0));
		favesSelectedText.setText(array_string.get(1));
        
        lawDetailList = (ListView) findViewById(R.id.lvLawdetail);
		
		// rows is filled before the adapter is created, so the first layout pass already has data.
		reloadRows();
		adapter = new LawBookmarkAdapter(this);
       
		lawDetailList.setAdapter(adapter);
		// Item clicks are accepted but do nothing; all interaction goes through the row checkboxes
		// and the buttons.
		lawDetailList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
			}
		});

		// Banner
		loadAdView();
	}
    
	  @Override
      public boolean onCreateOptionsMenu(Menu menu) {
      	// Inflate the menu; this adds items to the action bar if it is present.
      	getMenuInflater().inflate(R.menu.law_bookmark_menu, menu);
      	return true;
      }

	  // Back key returns to the law detail screen
	  @Override 
	  public boolean onKeyDown(int keyCode, KeyEvent event) { 
	      // Back always opens LawDetailActivity and finishes this screen, consuming the key; any
	      // other key gets the default handling.
	      if(keyCode == KeyEvent.KEYCODE_BACK) { 
	    	  Intent intent = new Intent();
	          intent.setClass(LawBookmarkActivity.this, LawDetailActivity.class);
	          startActivity(intent);   
	          finish();
	          return true; 
	      }         
	      return super.onKeyDown(keyCode, event); 
	  } 

      @Override
      public boolean onOptionsItemSelected(MenuItem item) {
	    // Handle item selection
	    int itemId = item.getItemId();
	    // Each menu id opens its own dialog, and the list is refreshed by the dialogs themselves
	    // rather than here.
	    if (itemId == R.id.law_bookmark_action_delete_bookmark) {
	        	showDeleteBookmarkDialog();
	            return true;
	    }
	    if (itemId == R.id.law_bookmark_action_append_bookmark) {
	        	showAddBookmarkDialog();
	        	return true;
	    }
	    if (itemId == R.id.law_bookmark_action_edit_bookmark_name) {
          		showRenameBookmarkDialog();
          		return true;
	    }
	    // Exit does the same as the back key: it starts LawDetailActivity and finishes this
	    // activity.
	    if (itemId == R.id.law_bookmark_action_exit) {
        	   Intent intent = new Intent();
		       intent.setClass(LawBookmarkActivity.this, LawDetailActivity.class);
		       startActivity(intent);
		       finish();
		       
	           return true;
	    }
	    return super.onOptionsItemSelected(item);
	 }
	  

}
