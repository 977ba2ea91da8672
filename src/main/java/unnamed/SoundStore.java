package unnamed;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreFullException;
import javax.microedition.rms.RecordStoreNotFoundException;

public final class SoundStore {

    
    public static int readSoundSetting() {
        int num=1;
        RecordStore rs = null;//implementa el item para ir escribiendo.
        try {
            rs = RecordStore.openRecordStore("bubblesound", true);//true si lo crea.
            if (rs.getNumRecords() != 0) {//si tiene mas de 0 items
                byte[] data = rs.getRecord(1);//devuelve el primer valor del datitem

                DataInputStream dis = null;
                ByteArrayInputStream bais = null;
                try {
                    bais = new ByteArrayInputStream(data);
                    dis = new DataInputStream(bais);// asigna el datainputstream al bytearrayinputstream para que se vaya leyendo
                    String s = dis.readUTF();//number asigna lo que se leyo
                    try {
                        num = Integer.parseInt(s);//si se puede parsear, se lo convierte a int
                    } catch (NumberFormatException ex) {
                        num = 1;//si no puede,number =1
                    }
                    dis.close();
                    bais.close();
                } catch (IOException ex) {
                    ex.printStackTrace();
                }
            }
            rs.closeRecordStore();
        } catch (RecordStoreFullException ex) {
            ex.printStackTrace();
        } catch (RecordStoreNotFoundException ex) {
            ex.printStackTrace();
        } catch (RecordStoreException ex) {
            ex.printStackTrace();
        }
         
           return num;
    }
    
}
