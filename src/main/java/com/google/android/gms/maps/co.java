/*
 * Exposes boolean switches and queries on an a.ab delegate. Each setter forwards its flag to Gd's
 * method of the same name, and each getter returns Gd's answer directly. No value is stored here,
 * so every read goes to Gd. A RemoteException from any call is rethrown as the unchecked
 * RuntimeRemoteException. The constructor is package-private, so only code in this package can
 * create instances.
 */
package com.google.android.gms.maps;

import android.os.RemoteException;

import com.google.android.gms.maps.model.RuntimeRemoteException;

public final class co {
    /**
     * Stored as given; if null, every method throws NullPointerException on first use.
     */
    private final com.google.android.gms.maps.a.ab Gd;

    co(com.google.android.gms.maps.a.ab delegate) {
        this.Gd = delegate;
    }

    /**
     * The setters ah and aq through ay pass the flag unchanged and return nothing, so success
     * shows only as the absence of RuntimeRemoteException.
     */
    public void ah(boolean enabled) {
        try {
            this.Gd.ah(enabled);
        } catch (RemoteException exception) {
            // Rethrowing as RuntimeRemoteException keeps the checked RemoteException out of the
            // public method signatures.
            throw new RuntimeRemoteException(exception);
        }
    }

    public void aq(boolean enabled) {
        try {
            this.Gd.aq(enabled);
        } catch (RemoteException exception) {
            throw new RuntimeRemoteException(exception);
        }
    }

    public void ar(boolean enabled) {
        try {
            this.Gd.ar(enabled);
        } catch (RemoteException exception) {
            throw new RuntimeRemoteException(exception);
        }
    }

    public void as(boolean enabled) {
        try {
            this.Gd.as(enabled);
        } catch (RemoteException exception) {
            throw new RuntimeRemoteException(exception);
        }
    }

    public void at(boolean enabled) {
        try {
            this.Gd.at(enabled);
        } catch (RemoteException exception) {
            throw new RuntimeRemoteException(exception);
        }
    }

    public void au(boolean enabled) {
        try {
            this.Gd.au(enabled);
        } catch (RemoteException exception) {
            throw new RuntimeRemoteException(exception);
        }
    }

    public void av(boolean enabled) {
        try {
            this.Gd.av(enabled);
        } catch (RemoteException exception) {
            throw new RuntimeRemoteException(exception);
        }
    }

    public void aw(boolean enabled) {
        try {
            this.Gd.aw(enabled);
        } catch (RemoteException exception) {
            throw new RuntimeRemoteException(exception);
        }
    }

    public void ax(boolean enabled) {
        try {
            this.Gd.ax(enabled);
        } catch (RemoteException exception) {
            throw new RuntimeRemoteException(exception);
        }
    }

    public void ay(boolean enabled) {
        try {
            this.Gd.ay(enabled);
        } catch (RemoteException exception) {
            throw new RuntimeRemoteException(exception);
        }
    }

    /**
     * The getters oH through oO, and om, ask Gd each time they are called and keep nothing on this
     * side.
     */
    public boolean oH() {
        try {
            return this.Gd.oH();
        } catch (RemoteException exception) {
            throw new RuntimeRemoteException(exception);
        }
    }

    public boolean oI() {
        try {
            return this.Gd.oI();
        } catch (RemoteException exception) {
            throw new RuntimeRemoteException(exception);
        }
    }

    public boolean oJ() {
        try {
            return this.Gd.oJ();
        } catch (RemoteException exception) {
            throw new RuntimeRemoteException(exception);
        }
    }

    public boolean oK() {
        try {
            return this.Gd.oK();
        } catch (RemoteException exception) {
            throw new RuntimeRemoteException(exception);
        }
    }

    public boolean oL() {
        try {
            return this.Gd.oL();
        } catch (RemoteException exception) {
            throw new RuntimeRemoteException(exception);
        }
    }

    public boolean oM() {
        try {
            return this.Gd.oM();
        } catch (RemoteException exception) {
            throw new RuntimeRemoteException(exception);
        }
    }

    public boolean oN() {
        try {
            return this.Gd.oN();
        } catch (RemoteException exception) {
            throw new RuntimeRemoteException(exception);
        }
    }

    public boolean oO() {
        try {
            return this.Gd.oO();
        } catch (RemoteException exception) {
            throw new RuntimeRemoteException(exception);
        }
    }

    /**
     * There is no fallback value, so a failed call throws instead of returning false.
     */
    public boolean om() {
        try {
            return this.Gd.om();
        } catch (RemoteException exception) {
            throw new RuntimeRemoteException(exception);
        }
    }
}
