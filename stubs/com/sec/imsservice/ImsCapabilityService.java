/*
 * Stand-in for the RCS capability API of the device's IMS service (package com.sec.imsservice),
 * which the garvivan RCS terminal API binds. A small working replacement: this device's RCS
 * extensions are those of its own features in the setting "ims_rcs_own_features" (a mask of
 * com.sec.ims.options.Capabilities.FEATURE_*: shared map gsma.sharedmap, shared sketch
 * gsma.sharedsketch); it holds the registered capability listeners and tells them when a
 * contact's capabilities arrive (publish).
 */
package com.sec.imsservice;

import android.content.Context;
import android.os.Parcel;
import android.provider.Settings;
import android.os.RemoteException;

import com.garvivan.services.rcs.capability.Capabilities;
import com.garvivan.services.rcs.capability.ICapabilitiesListener;
import com.garvivan.services.rcs.capability.ICapabilityService;
import com.garvivan.services.rcs.contact.ContactId;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class ImsCapabilityService extends ICapabilityService.Stub {
    private final List<ICapabilitiesListener> listeners = new ArrayList<>();
    private final Context context;

    public ImsCapabilityService(Context context) {
        this.context = context;
    }

    /** A contact's capabilities came in from the network: every listener hears of them. */
    public void publish(String number, Collection<String> extensions) throws RemoteException {
        Parcel p = Parcel.obtain();
        p.writeString(number);
        p.setDataPosition(0);
        ContactId contact = ContactId.CREATOR.createFromParcel(p);
        p.recycle();
        for (ICapabilitiesListener l : new ArrayList<>(listeners)) {
            l.onCapabilitiesReceived(contact, capabilities(extensions));
        }
    }

    @Override
    public Capabilities getMyCapabilities() {
        long features = Settings.System.getLong(context.getContentResolver(),
                "ims_rcs_own_features", 0);
        List<String> extensions = new ArrayList<>();
        if ((features & com.sec.ims.options.Capabilities.FEATURE_ENRICHED_SHARED_MAP) != 0) {
            extensions.add("gsma.sharedmap");
        }
        if ((features & com.sec.ims.options.Capabilities.FEATURE_ENRICHED_SHARED_SKETCH) != 0) {
            extensions.add("gsma.sharedsketch");
        }
        return capabilities(extensions);
    }

    @Override
    public void addCapabilitiesListener(ICapabilitiesListener listener) {
        listeners.add(listener);
    }

    @Override
    public void removeCapabilitiesListener(ICapabilitiesListener listener) {
        listeners.remove(listener);
    }

    private static Capabilities capabilities(Collection<String> extensions) {
        Parcel p = Parcel.obtain();
        p.writeInt(0);
        p.writeInt(extensions.isEmpty() ? 0 : 1);
        if (!extensions.isEmpty()) {
            p.writeStringList(new ArrayList<>(extensions));
        }
        p.writeInt(0);
        p.writeLong(System.currentTimeMillis());
        p.setDataPosition(0);
        Capabilities caps = Capabilities.CREATOR.createFromParcel(p);
        p.recycle();
        return caps;
    }
}
