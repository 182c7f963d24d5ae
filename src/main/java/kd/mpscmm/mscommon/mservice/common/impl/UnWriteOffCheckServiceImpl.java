/*
 * Checks a batch of bills before reverse write-off: it validates the arguments, loads the bills by
 * id through loadBills, and hands them with the operation key to ReverseWriteOffEngine.batchCheck.
 * If the entity has no main organization or no id matches, nothing is checked and the call simply
 * returns.
 */
package kd.mpscmm.mscommon.mservice.common.impl;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.mpscmm.mscommon.mservice.common.writeoff.UnWriteOffCheckService;
import kd.mpscmm.mscommon.writeoff.business.engine.ReverseWriteOffEngine;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.StringUtils;

public class UnWriteOffCheckServiceImpl  implements UnWriteOffCheckService {
    private static final Log log = LogFactory.getLog(UnWriteOffCheckServiceImpl.class);

    /**
     *
     * @Description 反核销批量校验接口
     * @param entityKey
     * @param billIds
     * @param opKey
     *
     **/
    @Override
    public void batchCheck(String entityKey, List<Long> billIds, String opKey){
        log.info("反核销批量校验接口参数,entityKey：{},billIds:{},opKey:{}",entityKey,billIds,opKey);
        // A blank entity key or operation key, or a null or empty id list, throws KDBizException
        // before any bill is loaded.
        if(StringUtils.isBlank(entityKey) || CollectionUtils.isEmpty(billIds) ||StringUtils.isBlank(opKey)){
            throw new KDBizException(ResManager.loadKDString("反核销批量校验接口参数合法性校验失败。", "UnWriteOffCheckServiceImpl_0",
                    "mpscmm-mscommon-writeoff"));
        }
        DynamicObject[] dataEntities = loadBills(entityKey, billIds);
        // This covers both the null that loadBills returns for an entity without a main
        // organization and an empty load result, so the engine is never called with no bills.
        if(ArrayUtils.isEmpty(dataEntities)){
            log.info("反核销单据id查询结果为空");
            return;
        }
        ReverseWriteOffEngine.batchCheck(dataEntities,opKey);
    }
    /**
     * Loads the bills whose id is in billIds, selecting the main organization field named by the
     * entity metadata; for example, ids [1, 2] where only 1 exists yield a one-element array.
     */
    private DynamicObject[] loadBills(String entityKey,List<Long> billIds) {
        MainEntityType mainEntityType = EntityMetadataCache.getDataEntityType(entityKey);
        String orgField = mainEntityType.getMainOrg();
        if(StringUtils.isBlank(orgField)){
            return null;
        }
        QFilter qFilter = new QFilter("id", "in", billIds);
        return BusinessDataServiceHelper.load(entityKey, orgField, qFilter.toArray());
    }
}
