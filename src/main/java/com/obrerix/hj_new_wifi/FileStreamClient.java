/*
 * Downloads one named file from a device over TCP and writes it to filePath, reporting progress
 * and the result through a DownloadListener. download drives the whole sequence: it reconnects the
 * socket, sends a 272-byte request built by sendRequest, reads an 8-byte prefix, then alternates
 * readHeader and readPacket until the byte count reaches the total size given by the first header.
 * The helpers share the streams, the two buffers and the parsed packetSize and totalSize fields,
 * so they only work in that order, and every call of download overwrites them. Every failure ends
 * in onError rather than an exception.
 */
package com.obrerix.hj_new_wifi;

import android.util.Log;

import com.obrerix.wifination.wifination;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketException;

public class FileStreamClient
{
    private String      host;
    private int         port;
    private InetSocketAddress address;
    private Socket socket;
    private InputStream   input;
    private OutputStream  output;
    private byte[]        headerBuffer;
    private byte[]        dataBuffer;
    private String      fileName;
    private int         fileFormat;   //  0: AVI or MOV file ; 1: any other file
    private int     sessionId;
    private long        totalSize;
    private long        bytesReceived;
    private int packetSize;
    private DownloadListener listener;
    int status = 0;
    public String filePath;

    public FileStreamClient()
    {
        // The host can be overridden through the drone.host system property; the port is fixed.
        this(System.getProperty("drone.host", "175.16.10.2"), 28930);
    }

    public FileStreamClient(String host, int port)
    {
        this.host        = host;
        this.port        = port;
        // Each header is read whole into these 288 bytes: the packet size is an int at offset 256
        // and the total file size a long at offset 272.
        this.headerBuffer = new byte[288];
        this.dataBuffer   = new byte[65536];
        this.socket = new Socket();
        this.address = new InetSocketAddress(this.host, this.port);
        // Fetched once per instance and written into the first four bytes of every request.
        this.sessionId = wifination.naGetSessionId();
    }

    // Reads a little-endian 64-bit value
    private long readLong(byte[] array, int pos)
    {
        // Visiting bytes from pos+7 down to pos makes the last byte the most significant, e.g. 10
        // 27 00 00 00 00 00 00 gives 0x2710 = 10000.
        int[] index = new int[]{7, 6, 5, 4, 3, 2, 1, 0};
        long  value = 0x00;

        for (int i = 0; i < index.length; i++)
        {
            value = value << 8 | (array[pos + index[i]] & 0xff);
        }

        return value;
    }

    private void send(byte[] data)
    {
        // Does nothing before the streams exist; a write error is printed and not passed on.
        if (this.output != null)
        {
            try
            {
                this.output.write(data);
            }
            catch (IOException e)
            {
                e.printStackTrace();
            }
        }
    }

    /**
     * Blocks until 8 bytes arrive and returns them; on an error, including the read timeout, the
     * array comes back partly or wholly zero.
     */
    private byte[] readPrefix()
    {
        byte[] prefix = new byte[8];

        try
        {
            new DataInputStream(this.input).readFully(prefix);
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
        return prefix;
    }

    /**
     * Loops because one read may return fewer bytes than asked; returns 288 on success, -1 if the
     * stream ends first and -2 on any IOException, which includes the 500 ms timeout set in
     * download.
     */
    private int readHeader()
    {
        int count  = 0;
        int length = 288;

        while (count < length)
        {
            try
            {
                int fetch = this.input.read(this.headerBuffer, count, length - count);

                if (fetch == -1)
                {
                    return -1;
                }

                count += fetch;
            }
            catch (IOException e)
            {
                return -2;
            }
        }

        return length;
    }

    // Reads a little-endian 32-bit value
    private int readInt(byte[] array, int pos)
    {
        // Built from the highest byte down, e.g. 00 00 01 00 at pos gives 0x00010000 = 65536; a
        // top byte of 0x80 or more yields a negative int.
        int value = 0x00;
        int m = 0xff;
        value |= (array[pos + 3] & m);
        value <<= 8;
        value |= (array[pos + 2] & m);
        value <<= 8;
        value |= (array[pos + 1] & m);
        value <<= 8;
        value |= (array[pos + 0] & m);
        return value;
    }

    private int readPacket()
    {
        int count  = 0;
        // Keeps the read inside dataBuffer. A size of 0 skips the loop and returns 0; a negative
        // size is returned unchanged, and download treats any negative result as failure.
        if(packetSize >65536) packetSize = 65536;
        int length = packetSize;
        while (count < length)
        {
            try
            {
                int fetch = this.input.read(this.dataBuffer, count, length - count);

                if (fetch == -1)
                {
                    return -1;
                }

                count += fetch;
            }
            catch (IOException e)
            {
                return -2;
            }
        }

        return length;
    }

    private int sendRequest()
    {
        int         format = this.fileFormat;
        char[] chars  = this.fileName.toCharArray();

        // At most 255 characters, so the terminator still fits in the 256-byte name field at
        // offsets 12 to 267; a 255-character name puts it at 267.
        if (chars.length > 255)
        {
            return -1;
        }

        // Layout: 12 bytes of session, command and format, a 256-byte name field, then 4 trailing
        // bytes, 272 in all.
        int        length = 12 + 256 + 4;

        byte[]  r  = new byte[length];

        // session id, little-endian
        r[0] = (byte) this.sessionId;
        r[1] = (byte) (this.sessionId >> 8);
        r[2] = (byte) (this.sessionId >> 16);
        r[3] = (byte) (this.sessionId >> 24);

        // command 0x0000000F, little-endian
        r[4] = (byte) 0x0F;
        r[5] = 0x00;
        r[6] = 0x00;
        r[7] = 0x00;

        // file format, little-endian
        r[8]  = (byte) format;
        r[9]  = (byte) (format >> 8);
        r[10] = (byte) (format >> 16);
        r[11] = (byte) (format >> 24);

        // zero-terminated file name
        int     offset = 12;
        for (int i = 0; i < chars.length; i++)
        {
            // Only the low 8 bits of each char are kept.
            r[offset] = (byte)chars[i];
            offset++;
        }
        // Bytes after the terminator up to offset 267 are already zero from array creation.
        r[offset] = 0;

        r[268] = 0x00;
        r[269] = 0x00;
        r[270] = 0x01;
        r[271] = 0x00;

        send(r);

        // Only an over-long name gives -1; a failed send still returns 0.
        return 0;
    }

    public void download(String fileName, DownloadListener listener)
    {
        if (fileName == null)
        {
            return;
        }

        String upperName = fileName.toUpperCase();
        boolean isConnected = true;
        // Case-insensitive extension test: "clip.mov" and "A.AVI" give format 0, "photo.jpg" gives
        // 1.
        this.fileFormat = (upperName.endsWith(".AVI") || upperName.endsWith(".MOV")) ? 0 : 1;
        this.fileName   = fileName;
        this.listener   = listener;

        File file = null;
        FileOutputStream write = null;

        // A socket that has ever connected keeps reporting true here, so the previous socket is
        // closed and a new one made, since a Socket cannot be reconnected.
        if (this.socket.isConnected())
        {
            try
            {
                this.socket.close();
            }
            catch (IOException e)
            {
                e.printStackTrace();
                isConnected = false;
            }
        }

        this.socket = new Socket();
        try
        {
            // Waits at most 5 seconds; on failure the socket stays unconnected and the stream step
            // below is skipped.
            this.socket.connect(this.address, 5 * 1000);
        }
        catch (IOException e)
        {
            e.printStackTrace();
            isConnected = false;
        }


        if (this.socket.isConnected())
        {
            try
            {
                this.output   = this.socket.getOutputStream();
                this.input = this.socket.getInputStream();
            }
            catch (IOException e)
            {
                e.printStackTrace();
                isConnected = false;
            }
        }

        try
        {
            // Later reads give up after 500 ms without data, and the readers turn that timeout
            // into -2, which ends the download as failed.
            this.socket.setSoTimeout(500);
        }
        catch (SocketException e)
        {
            e.printStackTrace();
            isConnected = false;
        }

        // Errors from any setup step are gathered in isConnected and reported once here.
        if (!isConnected)
        {
            listener.onError();
            return;
        }

        // filePath must be set before download; a null path makes this constructor throw
        // NullPointerException.
        file = new File(filePath);
        file.deleteOnExit();

        try
        {
            write = new FileOutputStream(file);
        }
        catch (FileNotFoundException e)
        {
            try
            {
                this.socket.close();
            }
            catch (IOException e2)
            {
                e2.printStackTrace();
            }
            listener.onError();
            return;
        }

        boolean state         = true;
        boolean isHeader      = true;
        int     headerResult  = 0;
        int     packetResult  = 0;

        // Reset so the first header of this download supplies the total size.
        this.totalSize     = 0;
        this.bytesReceived = 0;


        sendRequest();

        readPrefix();

        listener.onProgress(0.0f);

        // Alternates between reading a packet header and the packet data
        while (true)
        {
            // isConnected() does not turn false when the peer closes, so end of stream shows up as
            // -1 from the readers.
            if (!this.socket.isConnected())
            {
                state = false;
                break;
            }

            if (isHeader)
            {
                headerResult = readHeader();

                if (headerResult > 0)
                {
                    // Only the first header with a positive total sets it; later headers just
                    // update packetSize.
                    if (this.totalSize <= 0)
                    {
                        this.totalSize = readLong(this.headerBuffer, 272);
                    }

                    this.packetSize = readInt(this.headerBuffer, 256);
                    Log.v("pack", "PackSize = " + this.packetSize);

                }
                else if (headerResult < 0)
                {
                    state = false;
                    break;
                }
            }
            else
            {
                packetResult = readPacket();

                if (packetResult > 0)
                {
                    this.bytesReceived += packetResult;
                    try
                    {
                        write.write(this.dataBuffer, 0, packetResult);
                    }
                    catch (IOException e)
                    {
                        state = false;
                        break;
                    }

                    // Stops once the count reaches the total, e.g. total 150000 with 65536-byte
                    // packets: 65536, 131072, then an 18928-byte packet makes 150000. Without a
                    // positive total the first packet already meets this test.
                    if (this.bytesReceived >= this.totalSize)
                    {
                        break;
                    }

                    if (this.totalSize > 0)
                    {
                        // Reports fractions such as 65536 / 150000, about 0.437; the final 1.0 is
                        // sent after the loop.
                        listener.onProgress((float)this.bytesReceived / this.totalSize);
                    }
                }
                else if (packetResult < 0)
                {
                    state = false;
                    break;
                }
            }

            // Flips after every pass, so each successful header is followed by one packet read,
            // even when a packet read returns 0.
            isHeader = !isHeader;
        }

        // Streams and socket are closed on every exit from the loop; the file is closed in its own
        // try so a socket error cannot leave it open.
        try
        {
            this.input.close();

            this.output.close();
            this.socket.close();
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }

        try
        {
            write.close();
        }
        catch (IOException e)
        {
            Log.v("Error", "Write file error!");
        }

        // state stays true only when the loop ended by reaching totalSize.
        if (state)
        {
            listener.onProgress(1.0f);
            listener.onComplete();
        }
        else
        {
            listener.onError();
        }
    }
}
