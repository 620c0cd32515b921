/*
 * Stores inbox messages in the InboxMessages table, encrypting text, heading and subheading with
 * AesCrypto on write and decrypting them on read, with the key and IV from DatabaseHelper. Update
 * and delete match a message by messageId and medicineId together. The two read queries pass a
 * LEFT OUTER JOIN with UserMedicines in place of a table name and keep messages whose medicineId
 * equals a user medicine's masterMedicineId or is "0".
 */
package com.pelletix.pfizermedsredesign.database2;

import android.content.ContentValues;
import android.database.Cursor;

import com.pelletix.pfizermedsredesign.data_model.InboxMessage;
import com.pelletix.pfizermedsredesign.data_model.PfizerMedsDataModelInterface;
import com.pelletix.pfizermedsredesign.database.BaseDao;
import com.pelletix.pfizermedsredesign.database.DatabaseHelper;
import com.pelletix.pfizermedsredesign.ui.AesCrypto;

import java.util.ArrayList;

public class InboxMessageDao extends BaseDao<InboxMessage> {
	
	public InboxMessageDao(){
		super("InboxMessages");
	}

	/**
	 * Takes any table expression, so the read queries can pass a join clause where BaseDao expects
	 * a table name.
	 */
	private InboxMessageDao(String table){
		super(table);
	}
	
	
	
	
	/**
	 * Column names of InboxMessages; readList reads by these names, so the join queries must keep
	 * them in their result.
	 */
	public static interface InboxMessageColumns {
		public static final String MEDICINE_ID = "medicineId";
		public static final String MESSAGE_ID = "messageId";
		public static final String MESSAGE_TEXT = "messageText";
		public static final String HEADING= "heading";
		public static final String SUB_HEADING= "subHeading";
		public static final String IS_READ= "isread";
		public static final String CREATED_DATE = "createdDate";
		public static final String LAST_UPDATED_DATE ="lastUpdatedDate";
	}

	/**
	 * Both ids are needed because the WHERE matches on messageId and medicineId together; the
	 * result of update is ignored.
	 */
	public static void updateMessage(InboxMessage message) { 
		InboxMessageDao dao = new InboxMessageDao();
		String where = InboxMessageColumns.MESSAGE_ID + " = ? AND " + InboxMessageColumns.MEDICINE_ID + " = ?";
		String[] whereArgs = { String.valueOf(message.getMessageId()),
				message.getMedicineId() };
		dao.update(message, where, whereArgs);
	}

	public static void deleteMessage(InboxMessage message) {
		String deleteWhere = InboxMessageColumns.MESSAGE_ID + " = ? AND " + InboxMessageColumns.MEDICINE_ID + " = ?"; 
		String[] whereArgs = { String.valueOf(message.getMessageId()),
				message.getMedicineId() };
		InboxMessageDao dao = new InboxMessageDao();
		dao.delete(deleteWhere, whereArgs);
	}

	public static ArrayList<InboxMessage> getAllMessages() { 
		// The two date columns are qualified with InboxMessages. to pin them to that table inside
		// the join.
		String[] projectionIn = new String[] {
				"InboxMessages." + InboxMessageColumns.LAST_UPDATED_DATE,
				"InboxMessages." + InboxMessageColumns.CREATED_DATE,
				InboxMessageColumns.MEDICINE_ID,
				InboxMessageColumns.HEADING,
				InboxMessageColumns.IS_READ,
				InboxMessageColumns.MESSAGE_ID,
				InboxMessageColumns.MESSAGE_TEXT,
				InboxMessageColumns.SUB_HEADING,
		};

		// The single "0" selects messages with medicineId 0 alongside those of the user's
		// medicines.
		String[] whereArgs = { String.valueOf(0)};

		InboxMessageDao dao = new InboxMessageDao("InboxMessages LEFT OUTER JOIN UserMedicines" +
		" ON " + InboxMessageColumns.MEDICINE_ID + " = masterMedicineId" );
		// With no direction given, SQL sorts lastUpdatedDate ascending, so the oldest message
		// comes first.
		ArrayList<InboxMessage> messages =  dao.select( projectionIn,
					InboxMessageColumns.MEDICINE_ID + " = masterMedicineId OR " +
							InboxMessageColumns.MEDICINE_ID + " = ?", whereArgs, null,
					"InboxMessages." + InboxMessageColumns.LAST_UPDATED_DATE);
		return messages;
	}


	public static boolean hasUnreadMessages() {
		//Unread messages of the user's medicines or with medicine id 0.
		InboxMessageDao dao = new InboxMessageDao("InboxMessages LEFT OUTER JOIN UserMedicines" +
				" ON InboxMessages." +InboxMessageColumns.MEDICINE_ID + " = masterMedicineId" );

		// The first "0" is the medicineId of messages not tied to a medicine, the second is the
		// isread value of unread ones.
		String[] whereArgs = { String.valueOf(0), "0" };

		ArrayList<InboxMessage> messages = dao.select( null,
		"(InboxMessages." + InboxMessageColumns.MEDICINE_ID + " = masterMedicineId OR " +
				"InboxMessages." +
				InboxMessageColumns.MEDICINE_ID + " = ?)" +
				" AND " +
				InboxMessageColumns.IS_READ + " = ?" , whereArgs, null, null);

		return messages.size() > 0;
	}



	/**
	 * Only text, heading and subheading are encrypted; ids, the read flag and both dates are
	 * stored as given.
	 */
	@Override
	protected ContentValues toContentValues(PfizerMedsDataModelInterface model) {
		
		InboxMessage message = (InboxMessage) model;
		ContentValues v = new ContentValues();
		v.put(InboxMessageColumns.MEDICINE_ID, message.getMedicineId());
		v.put(InboxMessageColumns.MESSAGE_ID, message.getMessageId());
		v.put(InboxMessageColumns.MESSAGE_TEXT, AesCrypto.encrypt(DatabaseHelper.getCipherKey(), DatabaseHelper.getCipherIv(), message.getMessageText()));
		v.put(InboxMessageColumns.HEADING, AesCrypto.encrypt(DatabaseHelper.getCipherKey(), DatabaseHelper.getCipherIv(), message.getHeading()));
		v.put(InboxMessageColumns.SUB_HEADING, AesCrypto.encrypt(DatabaseHelper.getCipherKey(), DatabaseHelper.getCipherIv(), message.getSubHeading()));
		v.put(InboxMessageColumns.IS_READ, message.isRead());
		v.put(InboxMessageColumns.CREATED_DATE, message.getCreateDate());
		v.put(InboxMessageColumns.LAST_UPDATED_DATE, message.getLastUpdatedDate());
		return v;
	}

	@Override
	public ArrayList<InboxMessage> readList(Cursor cursor) {
		ArrayList<InboxMessage> list = new ArrayList<InboxMessage>();
		InboxMessage message;
		try {
			if (cursor.moveToFirst()) {
				do {
					message = new InboxMessage();		
					message.setMedicineId(cursor.getString(cursor.getColumnIndex(InboxMessageColumns.MEDICINE_ID)));
					message.setMessageId(cursor.getInt(cursor.getColumnIndex(InboxMessageColumns.MESSAGE_ID)));
					
					// Each text field is decrypted with the same key and IV used by
					// toContentValues.
					message.setMessageText(AesCrypto.decrypt(DatabaseHelper.getCipherKey(), DatabaseHelper.getCipherIv(), cursor.getString(cursor.getColumnIndex(InboxMessageColumns.MESSAGE_TEXT))));
					message.setHeading(AesCrypto.decrypt(DatabaseHelper.getCipherKey(), DatabaseHelper.getCipherIv(), cursor.getString(cursor.getColumnIndex(InboxMessageColumns.HEADING))));
					message.setSubHeading(AesCrypto.decrypt(DatabaseHelper.getCipherKey(), DatabaseHelper.getCipherIv(), cursor.getString(cursor.getColumnIndex(InboxMessageColumns.SUB_HEADING))));
					message.setCreatedDate(cursor.getLong(cursor.getColumnIndex(InboxMessageColumns.CREATED_DATE)));
					message.setLastUpdatedDate(cursor.getLong(cursor.getColumnIndex(InboxMessageColumns.LAST_UPDATED_DATE)));

					// isread is read as text: only "1" counts as read, anything else, such as "0",
					// as unread.
					String isread = cursor.getString(cursor
							.getColumnIndex(InboxMessageColumns.IS_READ));

					if (isread.equalsIgnoreCase("1")) {
						message.setIsRead(true);
					} else {
						message.setIsRead(false);
					}

					list.add(message);
				} while (cursor.moveToNext());
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return list;

	}
}
