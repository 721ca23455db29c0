package com.tangosol.coherence.component.util.daemon.queueProcessor.service;

import com.tangosol.coherence.Component;
import com.tangosol.util.MapEvent;
import com.tangosol.util.MapListener;

/**
 * Tells the other members of the service of the changes to this member's
 * configuration map.
 */
public class Grid$MemberConfigListener
        extends    Component
        implements MapListener
    {
    public Grid$MemberConfigListener(String sName, Component compParent, boolean fInit)
        {
        super(sName, compParent, false);
        if (fInit)
            {
            __init();
            }
        }

    public void __init()
        {
        __initPrivate();
        set_Constructed(true);
        }

    public static Class get_CLASS()
        {
        return Grid$MemberConfigListener.class;
        }

    private final Component get_Module()
        {
        return this.get_Parent();
        }

    public void entryInserted(MapEvent evt)
        {
        // Inserts and updates send the same message: the new value with the remove flag clear.
        sendUpdate(evt.getKey(), evt.getNewValue(), false);
        }

    public void entryUpdated(MapEvent evt)
        {
        sendUpdate(evt.getKey(), evt.getNewValue(), false);
        }

    public void entryDeleted(MapEvent evt)
        {
        // Deletes send a null value with the remove flag set, so receivers can tell a removal from
        // a stored null.
        sendUpdate(evt.getKey(), null, true);
        }

    /**
     * Send the change to the other members of the service.
     */
    protected void sendUpdate(Object oKey, Object oValue, boolean fRemove)
        {
        Grid                    service = (Grid) get_Module();
        Grid$MemberConfigUpdate msg     = (Grid$MemberConfigUpdate) service.instantiateMessage("MemberConfigUpdate");
        // Goes to the other members only, because this member's own map already holds the change.
        msg.setToMemberSet(service.getOthersMemberSet());
        msg.setKey(oKey);
        msg.setValue(oValue);
        msg.setRemove(fRemove);
        service.send(msg);
        }
    }
