/*
 * Creates the plugins configured on a write-off type and passes calls on to them. autoBillDelete
 * and endWriteBack each rebuild the plugin list and call every plugin in the listed order with
 * their own arguments. A missing type or a blank pluginclass yields no plugins, so both calls then
 * do nothing.
 */
package kd.mpscmm.mscommon.writeoff.business.engine.core.factory;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.exception.KDBizException;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.sdk.mpscmm.mscommon.writeoff.extpoint.unwirteoff.IKdtxUnWfPlugin;

public class UnWfPluginExtFactory {

    public void autoBillDelete(String billType, List<Long> billIds, Long wfTypeId) {
        kdtxBackWfPlugin(wfTypeId).forEach(plugin -> plugin.autoBillDelete(billType, billIds));
    }

    public void endWriteBack(String dbRout, List<DynamicObject> records, Long wfTypeId) {
        kdtxBackWfPlugin(wfTypeId).forEach(plugin -> plugin.endWriteBack(dbRout, records));
    }

    /**
     * pluginclass is a comma-separated list of class names. Each name is trimmed, loaded and
     * created through its no-argument constructor. Any reflective failure aborts the whole list
     * with a business exception carrying the cause text, and a class that does not implement
     * IKdtxUnWfPlugin fails the cast.
     */
    public List<IKdtxUnWfPlugin> kdtxBackWfPlugin(Long wfTypeId) {
        List<IKdtxUnWfPlugin> plugins = new ArrayList<>();
        DynamicObject type = BusinessDataServiceHelper.loadSingle(wfTypeId, "msmod_writeofftype");
        if (type == null || StringUtils.isBlank(type.getString("pluginclass"))) {
            return plugins;
        }
        for (String className : type.getString("pluginclass").split(",")) {
            try {
                plugins.add((IKdtxUnWfPlugin) Class.forName(className.trim()).getDeclaredConstructor().newInstance());
            } catch (ReflectiveOperationException e) {
                throw new KDBizException(e.toString());
            }
        }
        return plugins;
    }
}
