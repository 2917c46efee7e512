/*
 * Sends one request through a remote connection and turns the reply into an xa result, or returns
 * null. The request's k() value and its headers go into a c00, with header names and values in two
 * index-aligned arrays. A new b00 is stored in the volatile field, the connection is started, and
 * k00 runs once the connection future completes. The resulting descriptor is awaited under a
 * flag-controlled timeout, then unparcelled into an e00 whose fields fill the xa. The static
 * helpers read the same shared field, so they act on whichever client the latest call created.
 */
package com.google.android.gms.internal.ads;

import android.content.Context;
import android.os.Binder;
import android.os.ParcelFileDescriptor;
import android.os.Parcelable;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;

public final class o00 implements ua {
    /**
     * Replaced on every call to a(); volatile so other threads using the static helpers see the
     * newest client.
     */
    private volatile b00 a;
    private final Context b;

    static b00 b(o00 cache) {
        return cache.a;
    }

    /**
     * Does nothing before any client exists; otherwise calls q() on it and then flushes pending
     * Binder commands so they are sent at once.
     */
    static void c(o00 cache) {
        b00 client = cache.a;
        if (client == null) {
            return;
        }
        client.q();
        Binder.flushPendingCommands();
    }

    @Override // com.google.android.gms.internal.ads.ua
    public final xa a(bb request) throws ib {
        Parcelable.Creator<c00> creator = c00.CREATOR;
        Map<String, String> headers = request.l();
        // Names and values share an index, so headerNames[i] belongs with headerValues[i]; an
        // empty map gives two empty arrays.
        int size = headers.size();
        String[] headerNames = new String[size];
        String[] headerValues = new String[size];
        int headerIndex = 0;
        for (Map.Entry<String, String> entry : headers.entrySet()) {
            headerNames[headerIndex] = entry.getKey();
            headerValues[headerIndex] = entry.getValue();
            headerIndex++;
        }
        c00 cacheRequest = new c00(request.k(), headerNames, headerValues);
        long startTime = f1.t_2.b().b();
        int responseIndex = 0;
        xa result = null;
        ParcelFileDescriptor descriptor;
        try {
            ng0 connectionFuture = new ng0();
            m00 connectedListener = new m00(this, connectionFuture);
            n00 failedListener = new n00(this, connectionFuture);
            this.a = new b00(this.b, f1.t_2.v().b(), connectedListener, failedListener);
            this.a.u();
            k00 requestFunction = new k00(this, cacheRequest);
            gf3 executor = ig0.a;
            j3.a_2 responseFuture = we3.n(connectionFuture, requestFunction, executor);
            qr timeoutFlag = yr.o4;
            // The flag value is read as an Integer and used as milliseconds, so the wait ends
            // after that many milliseconds.
            j3.a_2 timedFuture = we3.o(responseFuture, ((Integer) g1.y_2.c().b(timeoutFlag)).intValue(), TimeUnit.MILLISECONDS, ig0.d);
            timedFuture.b(new l00(this), executor);
            descriptor = (ParcelFileDescriptor) timedFuture.get();
        } catch (InterruptedException | ExecutionException e) {
            return null;
        } finally {
            long endTime = f1.t_2.b().b();
            i1.d2_2.k("Http assets remote cache took " + (endTime - startTime) + "ms");
        }
        e00 response = (e00) new ca0(descriptor).h(e00.CREATOR);
        if (response == null) {
            return null;
        }
        // When m is set, the call fails with ib carrying n instead of building a result.
        if (response.m) {
            throw new ib(response.n);
        }
        String[] responseNames = response.q;
        // Names and values are paired by index; if the two lengths differ, the method returns
        // result, which is still null.
        if (responseNames.length == response.r.length) {
            HashMap map = new HashMap();
            while (true) {
                String[] names = response.q;
                if (responseIndex >= names.length) {
                    return new xa(response.o, response.p, map, response.s, response.t);
                }
                map.put(names[responseIndex], response.r[responseIndex]);
                responseIndex++;
            }
        }
        return result;
    }

    public o00(Context context) {
        this.b = context;
    }
}
