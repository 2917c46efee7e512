package com.lorvania.sremoconlite;

import java.net.InetAddress;

/**
 * A phone found on the local network for phone-to-phone transfer: where its NetworkHub answers
 * (address and UDP port of the datagram it sent) and the model name it announced.
 */
public class PhoneInfo {
    public InetAddress address;
    public int port;
    public String name;

    public PhoneInfo(InetAddress address, int port, String name) {
        this.address = address;
        this.port = port;
        this.name = name;
    }
}
