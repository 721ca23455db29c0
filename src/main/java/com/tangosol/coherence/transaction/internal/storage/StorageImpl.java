package com.tangosol.coherence.transaction.internal.storage;

import com.tangosol.coherence.transaction.internal.ServiceContext;
import com.tangosol.net.BackingMapManagerContext;
import com.tangosol.util.Binary;
import com.tangosol.util.ExternalizableHelper;

import java.util.Map;

/**
* The row versions of the values tables held by this member, read and
* written in the tables' backing maps.
*/
public class StorageImpl
        implements Storage
    {
    public Object read(TableInfo info, Object oXidKey)
        {
        // Both the key lookup and the returned value go through the service's internal converters,
        // so the map holds Binary forms.
        BackingMapManagerContext ctx = getContext(info);
        Object binValue = getValues(ctx, info).get(ctx.getKeyToInternalConverter().convert(oXidKey));
        return ctx.getValueFromInternalConverter().convert(binValue);
        }

    public boolean contains(TableInfo info, XidSyntheticKey key)
        {
        BackingMapManagerContext ctx = getContext(info);
        return getValues(ctx, info).containsKey(ctx.getKeyToInternalConverter().convert(key));
        }

    /**
    * Write the value, decorated (3) with the write version that a backup
    * owner's backing map takes its lock and dependency at.
    */
    public void write(TableInfo info, XidSyntheticKey key, Object oValue, long lVersion)
        {
        BackingMapManagerContext ctx = getContext(info);
        getValues(ctx, info).put(ctx.getKeyToInternalConverter().convert(key), ExternalizableHelper.decorate(
                (Binary) ctx.getValueToInternalConverter().convert(oValue), 3, Long.valueOf(lVersion)));
        }

    protected BackingMapManagerContext getContext(TableInfo info)
        {
        // The context comes from the backing map manager of the service named by the table.
        return ServiceContext.getContext(info.getServiceName()).getService().getBackingMapManager().getContext();
        }

    protected Map getValues(BackingMapManagerContext ctx, TableInfo info)
        {
        return ctx.getBackingMap(Schema.getPhysicalValuesTableName(info.getTableName()));
        }
    }
