/*
 * Holds a named remote layout as a list of buttons and converts it to and from a byte layout. The
 * layout is a two-byte length, the name, a one-byte button count and then each button's own bytes.
 * `getByteSize` adds up the same pieces that `toBytes` writes, so the two must change together.
 */
package com.lorvania.sremoconlite;

import java.util.ArrayList;

public class RemoconSaveData {
    RemoconButton currentButton=null;
    public ArrayList buttons=null;
    public String name="";

    /**
     * Returns copies of the buttons, not names, so changes to the result leave the stored list
     * untouched.
     */
    public ArrayList getButtonNames(){
        ArrayList buffer=new ArrayList();
        for(int i=0; i < buttons.size(); i++){
            RemoconButton b=(RemoconButton)buttons.get(i);
            buffer.add(b.copy());
        }
        return buffer;
    }

    public byte[] toBytes(){
        ArrayByte buffer = new ArrayByte();
        // The length prefix counts two bytes per character.
        buffer.writeShort(name.length() * 2);
        buffer.writeString(name);

        buffer.writeByte(buttons.size());
        for(int i=0; i < buttons.size(); i++){
            RemoconButton b=(RemoconButton) buttons.get(i);
            buffer.write(b.toBytes());
        }
        return buffer.getData();
    }

    public int getByteSize(){
        // 2 for the length prefix, two bytes per name character and 1 for the count; for example,
        // the name "TV" with no buttons gives 2 + 4 + 1 = 7.
        int sz=2 + (name.length() * 2) + 1;
        for(int i=0; i < buttons.size(); i++){
            RemoconButton b=(RemoconButton) buttons.get(i);
            sz+=b.getSize();
        }
        return sz;
    }

    public boolean readFrom(ArrayByte buffer){
        int stringSize= buffer.readShort();

        name = buffer.readString(stringSize);

        byte buttonSize;
        // A byte is signed, so the count is masked to read 128 to 255 as positive.
        buttonSize=buffer.readByte();
        // The old buttons are cleared first; if a button fails to read, the method returns false
        // with only the buttons read before it in the list.
        buttons.clear();
        for(int i=0; i < (buttonSize & 0xFF); i++){
            RemoconButton b=new RemoconButton();
            if(b.readFrom(buffer)==false)return false;
            buttons.add(b);
        }
        return true;
    }

    /**
     * A null list is replaced with an empty one, so the other methods can call `buttons.size()`
     * safely.
     */
    public void setData(String name, ArrayList buttons) {
        this.name = name;
        currentButton=new RemoconButton();
        this.buttons = buttons;

        if(this.buttons==null)
            this.buttons = new ArrayList();
    }

    public RemoconSaveData(){
        currentButton=new RemoconButton();
        buttons = new ArrayList();
    }
}
