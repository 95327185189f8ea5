package com.hpplay.sdk.source.protocol;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.channels.SocketChannel;

/**
 * The stream connection of one mirror session: a TCP connection to the receiver's video port.
 * Its output stream hands out the socket's channel, so a frame's buffers go out in one gathering
 * write (the stream of Socket.getOutputStream() has no channel).
 */
public class MirrorInfo {
    private final SocketChannel channel;
    private final ChannelOutputStream outputStream;

    public MirrorInfo(String ip, int port, int timeout) throws IOException {
        channel = SocketChannel.open();
        try {
            // Connecting through the socket gives a timeout, which SocketChannel.connect lacks;
            // the channel stays in blocking mode.
            channel.socket().connect(new InetSocketAddress(ip, port), timeout);
        } catch (IOException e) {
            // The half-opened channel is closed here because no MirrorInfo exists to close it
            // later.
            channel.close();
            throw e;
        }
        outputStream = new ChannelOutputStream(channel);
    }

    public ChannelOutputStream getOutputStream() {
        return outputStream;
    }

    public void close() {
        try {
            // The output stream shares this channel, so its writes end too.
            channel.close();
        } catch (IOException e) {
            // already closed
        }
    }

    public static class ChannelOutputStream extends OutputStream {
        private final SocketChannel channel;

        ChannelOutputStream(SocketChannel channel) {
            this.channel = channel;
        }

        public SocketChannel getChannel() {
            return channel;
        }

        @Override
        public void write(int b) throws IOException {
            // Every single byte becomes its own channel write; frames are meant to go through
            // getChannel().
            channel.write(ByteBuffer.wrap(new byte[]{(byte) b}));
        }
    }
}
