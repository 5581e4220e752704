/*
 * Wraps a Siemens file object and one integer handle so a file can be opened, read at any offset,
 * measured and closed. Handle -1 means no file is open, and readAt, length and close do nothing in
 * that state. Each method returns 0 for success and 1 for failure, except length, which returns
 * the size or -1.
 */
package unnamed;

import com.siemens.mp.io.File;

import java.io.IOException;

public final class FileHandle {
    private File file = null;
    private int handle = -1;
    
    public FileHandle() {
        file = new File();
    }
    
    public final int open(String filename) {
        try {
            if((handle = file.open(filename)) < 0) {
                handle = -1;
                return 1;
            }
        } catch(IOException e) {
            e.printStackTrace();
            return 1;
        }
        return 0;
    }
    
    public final int readAt(byte[] dest, int offset, int start, int size) {
        int rt = 0; if (handle == -1) return 1;
        try {
            file.seek(handle, offset);
            // A short read counts as failure, even though dest may already hold some of the bytes.
            if(file.read(handle, dest, start, size) != size) rt = 1;
        } catch(IOException e) {
            e.printStackTrace();
            rt = 1;
        }
        return rt;
    }
    
    public final int close() {
        if (handle == -1) return 1;
        try {
            file.close(handle);
            // The handle is cleared only after close succeeds, so a failed close leaves it set.
            handle = -1;
        } catch(IOException e) {
            e.printStackTrace();
            return 1;
        }
        return 0;
    }
    
    public final int length() {
        int ret = -1; if (handle == -1) return ret;
        try {
            ret = file.length(handle);
        } catch(IOException e) {
            e.printStackTrace();
        }
        return ret;
    }
}
