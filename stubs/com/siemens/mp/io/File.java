/*
 * Stand-in for the Siemens phone's file API (com.siemens.mp.io.File), so that PictureView runs in
 * MicroEmulator: names are files in the working directory, the phone's file system. Only the
 * members PictureView calls.
 */
package com.siemens.mp.io;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.HashMap;
import java.util.Map;

public class File {
    private final Map<Integer, RandomAccessFile> files = new HashMap<Integer, RandomAccessFile>();
    private int nextHandle = 0;

    /** Opens the file for reading and writing, creating it when it is missing. */
    public int open(String name) throws IOException {
        files.put(nextHandle, new RandomAccessFile(name, "rw"));
        return nextHandle++;
    }

    public void seek(int handle, int offset) throws IOException {
        file(handle).seek(offset);
    }

    public int read(int handle, byte[] buf, int offset, int length) throws IOException {
        return file(handle).read(buf, offset, length);
    }

    /** Returns the count written, negative on error. */
    public int write(int handle, byte[] buf, int offset, int length) {
        try {
            file(handle).write(buf, offset, length);
            return length;
        } catch (IOException e) {
            return -1;
        }
    }

    public int length(int handle) throws IOException {
        return (int) file(handle).length();
    }

    public void close(int handle) throws IOException {
        file(handle).close();
        files.remove(handle);
    }

    /** Non-negative when the file exists, negative when it is missing. */
    public static int exists(String name) {
        return new java.io.File(name).isFile() ? 0 : -1;
    }

    public static void delete(String name) throws IOException {
        java.io.File file = new java.io.File(name);
        if (!file.isFile())
            throw new IOException("File '" + name + "' does not exist");
        if (!file.delete())
            throw new IOException("File '" + name + "' could not be deleted");
    }

    private RandomAccessFile file(int handle) throws IOException {
        RandomAccessFile file = files.get(handle);
        if (file == null)
            throw new IOException("Invalid file handle " + handle);
        return file;
    }
}
