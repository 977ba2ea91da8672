/*
 * Wraps one named RMS record store for saving single values. openStore must run first to set
 * store. setRecord and addRecord serialize the one argument picked by type (0 byte, 1 int, 2 long,
 * 3 UTF string) into a record, and getIntRecord and getStringRecord read a value back. Errors are
 * swallowed, so failures show up only as default results.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

public final class RecordStorage {
    private RecordStore store = null;
    private String storeName = "";

    public RecordStorage(String name) 
    {
    	storeName = name;
    }
    
    /**
     * Replaces the record with ID index; RMS record IDs start at 1. A type outside 0 to 3 writes
     * nothing, so an empty record is stored.
     */
    public final void setRecord(byte b, int i, long l, String str, int index, byte type)
    {
    	ByteArrayOutputStream bout = new ByteArrayOutputStream();
		DataOutputStream dout = new DataOutputStream(bout);
		
		try {
			switch (type)
			{
				case 0:
					dout.writeByte(b);
				break;
				
				case 1:
					dout.writeInt(i);
				break;
				
				case 2:
					dout.writeLong(l);
				break;
				
				case 3:
					dout.writeUTF(str);
				break;
			}
		} catch (IOException ignored) {
		}
		byte[] data = bout.toByteArray();
		try {
			store.setRecord(index, data, 0, data.length);
		} catch (RecordStoreException e) {
		}
    }
    
    /**
     * Appends a new record, serialized the same way; RMS assigns the next ID.
     */
    public final void addRecord(byte b, int i, long l, String str, byte type)
    {
    	ByteArrayOutputStream bout = new ByteArrayOutputStream();
		DataOutputStream dout = new DataOutputStream(bout);
		
		try {
			switch (type)
			{
				case 0:
					dout.writeByte(b);
				break;
				
				case 1:
					dout.writeInt(i);
				break;
				
				case 2:
					dout.writeLong(l);
				break;
				
				case 3:
					dout.writeUTF(str);
				break;
			}
		} catch (IOException ignored) {
		}
		byte[] data = bout.toByteArray();

		try {
			store.addRecord(data, 0, data.length);
		} catch (RecordStoreException e) {
		}
    }
      
    
    /**
     * Reads the first four bytes as an int, matching a record written with type 1. A missing
     * record or too-short data returns 0.
     */
    public final int getIntRecord(byte index)
    {
    	ByteArrayInputStream bin;
		DataInputStream din;
		int x = 0;
		try {
			bin = new ByteArrayInputStream(store.getRecord(index));
			din = new DataInputStream(bin);
			try {
				x = din.readInt();
			} catch (IOException e) {
			}
		} catch (RecordStoreException e1) {
		} 
		return x;
    }

    /**
     * Matches records written with type 3. On any failure it returns the initial empty string.
     */
    public final String getStringRecord(byte index)
    {
    	ByteArrayInputStream bin;
		DataInputStream din;
		String s = "";
		try {
			bin = new ByteArrayInputStream(store.getRecord(index));
			din = new DataInputStream(bin);
			try {
				s = din.readUTF();
			} catch (IOException e) {
			}
		} catch (RecordStoreException e1) {
		} 
		return s;
    }

    /**
     * If opening fails, store keeps its previous value.
     */
    public final void openStore(boolean createIfNecessary)
    {
    	try {
			store = RecordStore.openRecordStore(storeName, createIfNecessary);
		} catch (RecordStoreException e) {
			;
		}
    }
    
    public final void closeStore()
    {
    	try {
			store.closeRecordStore();
		} catch (RecordStoreException e) {
			;
		}
    }
    
    /**
     * Any exception, including a store that was never opened, gives 0.
     */
    public final int getRecordCount()
    {
    	int x = 0;
    	try {
			x = store.getNumRecords();
		} catch (Exception e) {
			;
		}
		return x;
    }
    
}
