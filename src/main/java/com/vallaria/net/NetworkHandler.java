/*
 * Holds no members; the private constructor below prevents any instantiation.
 */
package com.vallaria.net;

public final class NetworkHandler {
    private NetworkHandler() {
    }
}
