/*
 * Runs an endless loop that reads UDP datagrams from the socket in UtilityNet, parses each into a
 * Command and hands it to a queue shared through GlobalVar. The loop ends silently when receiving
 * or waiting throws.
 */
package ipmsg.network;

import ipmsg.etc.Command;
import ipmsg.etc.GlobalVar;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.SocketException;

public class MsgDaemonServer extends Thread {
    @Override
    public void run() {
        DatagramPacket recv;
        byte[] msg;
        byte[] buf;
        Command tmpCom;

        try {
            msg = new byte[1500];
            recv = new DatagramPacket(msg, msg.length);

            for (;;) {
                UtilityNet.msgSocket.receive(recv);

                // Packets from blacklisted hosts are dropped
                if (GlobalVar.BLACK_LIST.contains(recv.getAddress().getHostAddress())) {
                    continue;
                }

                // Trims to the received length, because the one 1500-byte buffer is reused for
                // every receive.
                buf = new byte[recv.getLength()];
                System.arraycopy(recv.getData(), 0, buf, 0, recv.getLength());

                tmpCom = Command.createCommand(buf, recv.getAddress().getHostAddress());

                if (null != tmpCom) {
                    // Waits for a free queue slot, pushes, then signals one filled slot to the
                    // consumer.
                    GlobalVar.COMMAND_QUEUE_EMPTY.acquire();
                    GlobalVar.pushCommand(tmpCom);
                    GlobalVar.COMMAND_QUEUE_FULL.release();
                }
            }
        } catch (SocketException ignored) {
        } catch (IOException | InterruptedException ignored) {
        }
    }
}
