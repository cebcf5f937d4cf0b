package com.appodeal.ads;

/**
 * Stand-in for the mediation core's holder of an ad network's adapter (an ad service; not
 * rebuilt): the network's key and its agent, which is null when the network can't be used.
 */
public class k {
    private final String key;
    private final n agent;

    public k(String key, n agent) {
        this.key = key;
        this.agent = agent;
    }

    public k c() {
        return this;
    }

    public String getKey() {
        return key;
    }

    public n getAgent() {
        return agent;
    }
}
