/*
 * Builds one latency log line for a deal from the timestamps it carries and the socket's round
 * trip; each figure joins the comma list only when its inputs exist.
 */
package net.selbevo.mod;

import java.util.StringJoiner;

/**
 * One log line per live deal with where its time went, so a "deals come late" report can be
 * told apart: slow server, slow network, or a busy game.
 */
final class SelbeVoLatency {

    private SelbeVoLatency() {}

    /**
     * Logs the server pipeline, sent to received, received to shown, and the ping round trip.
     * Figures the deal or socket does not have are left out rather than shown as 0.
     */
    static void log(Flip flip, long receivedAt, long now, long rttMs) {
        StringJoiner parts = new StringJoiner(", ");
        Flip.Timing t = flip.timing;
        if (t != null && t.pipelineMs != null) parts.add("pipeline " + t.pipelineMs + "ms");
        // Crosses two clocks, so it also carries their difference; still the best network figure.
        if (t != null && t.sentMs != null && t.sentMs > 0) parts.add("sent->received " + (receivedAt - t.sentMs) + "ms");
        // Always present, as both times come from this client's clock.
        parts.add("received->shown " + (now - receivedAt) + "ms");
        // -1 until the first pong.
        if (rttMs >= 0) parts.add("ping " + rttMs + "ms");
        // Example: pipeline 40, sent->received 120, received->shown 3 and ping 90 make one line
        // naming the deal, or its auction id when it has no name.
        SelbeVoLog.add("latency " + (flip.name != null ? flip.name : flip.auctionId) + ": " + parts);
    }
}
