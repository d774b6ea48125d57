/*
 * Keeps records of failed invoice recognition and manages an image recognition queue.
 * saveInvoiceMaintain looks up a maintenance record by source, bill id and image number. It either
 * creates one, taking the bill number from the bill-image mapping, or raises its fail count, then
 * saves it. The image-queue methods find a queue entry by image number alone, create it if absent,
 * and set it to recognizing before saving, either singly or in a batch. The remaining methods load
 * or delete maintenance records by id or by the same three-field key.
 */
package kd.ssc.task.util;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.DeleteServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;

/** 发票维护记录插入工具类 */
@Deprecated
public class InvoiceMaintainUtil {
  /**
   * These are the fields read by the three-field queryInvoiceMaintain; the record it returns is
   * the one saveInvoiceMaintain updates and saves.
   */
  private final static String FIELD_INVOICEMAINTAIN_SELECTED =
      "billno,taskbill,imagenumber,number,name,status,creator,enable,createtime,systemorignal,invoiceno,invoicecode,errorcode,errordescno,modifytime,failcount";

  private final static String FIELD_IMAGEQUEUE_SELECTED =
      "billid,imagenumber,state,creatime,imageseq";

  private static final Log log = LogFactory.getLog(InvoiceMaintainUtil.class);

  /**
   * 保存识别失败维护记录，已存在时累加失败次数
   *
   * @param systemorignal 返回值来源对象代码
   * @param billid 单据主键
   * @param invoiceno 发票号码
   * @param invoicecode 发票代码
   * @param imagenumber 影像号
   * @param errorcode 错误码
   * @return 保存成功返回true，出错返回false
   */
  public static boolean saveInvoiceMaintain(
      String systemorignal,
      String billid,
      String invoiceno,
      String invoicecode,
      String imagenumber,
      String errorcode) {
    try {

      // 编号和单据名称时间戳唯一
      SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HHmmssSSS");
      Date currentDate = new Date();
      String number = formatter.format(currentDate);

      DynamicObject invoiceMaintain =
          InvoiceMaintainUtil.queryInvoiceMaintain(systemorignal, billid, imagenumber);
      // When no record matches this source, bill and image number, a new one starts with status C,
      // enabled, and a fail count of 1. An existing record only has its count raised and keeps its
      // creator, bill number and creation time.
      if (invoiceMaintain == null) {
        invoiceMaintain = BusinessDataServiceHelper.newDynamicObject("task_invoicemaintain");
        Object creator = UserUtil.getUserID();
        DynamicObject billMap = getBillNoFromBillImageMap(billid, imagenumber);
        String billno = billMap.getString("billnumber");
        invoiceMaintain.set("billid", Long.parseLong(billid));
        invoiceMaintain.set("billno", billno);
        invoiceMaintain.set("imagenumber", imagenumber);
        invoiceMaintain.set("number", number);
        invoiceMaintain.set("name", number);
        invoiceMaintain.set("status", "C");
        invoiceMaintain.set("creator", creator); // 创建人赋值为当前用户
        invoiceMaintain.set("enable", 1);
        invoiceMaintain.set("createtime", currentDate);
        // 初次插入即为一次识别失败，失败次数记为1
        invoiceMaintain.set("failcount", 1);
      } else {
        int failcount = invoiceMaintain.getInt("failcount");
        invoiceMaintain.set("failcount", failcount + 1);
      }

      // These fields are overwritten on every failure, so the record shows the latest error;
      // errordescno gets the same value as errorcode.
      invoiceMaintain.set("systemorignal", systemorignal);
      invoiceMaintain.set("invoiceno", invoiceno);
      invoiceMaintain.set("invoicecode", invoicecode);
      invoiceMaintain.set("errorcode", errorcode);
      invoiceMaintain.set("errordescno", errorcode);
      invoiceMaintain.set("modifytime", currentDate);

      SaveServiceHelper.save(new DynamicObject[] {invoiceMaintain});
    } catch (Exception e) {
      log.error("kd.ssc.task.util.InvoiceMaintainUtil:新增发票维护记录出错", e);
      return false;
    }
    return true;
  }

  public static DynamicObject queryInvoiceMaintain(Object id) {
    return BusinessDataServiceHelper.loadSingle(id, "task_invoicemaintain");
  }

  public static DynamicObject[] queryInvoiceMaintainCol(Object[] pkArray) {
    DynamicObjectType type = EntityMetadataCache.getDataEntityType("task_invoicemaintain");
    return BusinessDataServiceHelper.load(pkArray, type);
  }

  public static DynamicObject queryInvoiceMaintain(
      String systemorignal, String billid, String imagenumber) {

    QFilter filterSysOrignal = new QFilter("systemorignal", "=", systemorignal);
    // Here and in deleteInvoiceMaintain, billid is parsed to a long, and a non-numeric value
    // throws NumberFormatException. The image-queue and bill-image lookups compare it as a string
    // instead.
    QFilter filterBillId = new QFilter("billid", "=", Long.parseLong(billid));
    QFilter filterImageNumber = new QFilter("imagenumber", "=", imagenumber);

    return BusinessDataServiceHelper.loadSingle(
        "task_invoicemaintain",
        FIELD_INVOICEMAINTAIN_SELECTED,
        new QFilter[] {filterSysOrignal, filterBillId, filterImageNumber});
  }

  public static boolean deleteInvoiceMaintain(
      String systemorignal, String billid, String imagenumber) {
    boolean flag = false;
    QFilter filterSysOrignal = new QFilter("systemorignal", "=", systemorignal);
    QFilter filterBillId = new QFilter("billid", "=", Long.parseLong(billid));
    QFilter filterImageNumber = new QFilter("imagenumber", "=", imagenumber);

    int ret =
        DeleteServiceHelper.delete(
            "task_invoicemaintain",
            new QFilter[] {filterSysOrignal, filterBillId, filterImageNumber});
    // Returns true when at least one record matched all three fields and was deleted.
    if (ret > 0) {
      flag = true;
    }
    return flag;
  }

  /**
   * Looks up the queue entry by image number alone and saves it in the given state. True when the
   * save returns a non-empty array.
   */
  public static boolean saveImageQueue(String billId, String imagenumber, String state) {
    boolean flag = false;
    QFilter filterImage = new QFilter("imagenumber", "=", imagenumber);

    DynamicObject imageQueue =
        BusinessDataServiceHelper.loadSingle(
            "task_imagequeue", FIELD_IMAGEQUEUE_SELECTED, new QFilter[] {filterImage});
    imageQueue = createImageQueue(billId, imagenumber, imageQueue);
    // Overrides the recognizing state that createImageQueue just set, so the caller's state is the
    // one saved.
    imageQueue.set("state", state);

    Object[] ret = SaveServiceHelper.save(new DynamicObject[] {imageQueue});
    if (ret != null && ret.length > 0) {
      flag = true;

      return flag;
    } else {
      return flag;
    }
  }

  /**
   * Returns null for null or empty input. Each item's billid and imagenumber give one queue entry,
   * found by image number or newly created and set to recognizing. All entries are saved in a
   * single call, and that call's result is returned.
   */
  public static DynamicObject[] saveImageQueueBatch(DynamicObject[] invoiceMaintainArr) {
    if (invoiceMaintainArr == null || invoiceMaintainArr.length == 0) {
      return null;
    } else {
      String billId = null;
      String imagenumber = null;
      DynamicObject imageQueue = null;
      QFilter filterImage = null;
      List<DynamicObject> imageList = new ArrayList<>(10);
      for (DynamicObject item : invoiceMaintainArr) {
        billId = item.getString("billid");
        imagenumber = item.getString("imagenumber");
        filterImage = new QFilter("imagenumber", "=", imagenumber);
        imageQueue =
            BusinessDataServiceHelper.loadSingle(
                "task_imagequeue", FIELD_IMAGEQUEUE_SELECTED, new QFilter[] {filterImage});
        imageQueue = createImageQueue(billId, imagenumber, imageQueue);
        imageList.add(imageQueue);
      }
      DynamicObject[] imageArray = new DynamicObject[imageList.size()];
      imageList.toArray(imageArray);
      return (DynamicObject[]) SaveServiceHelper.save(imageArray);
    }
  }

  /**
   * Reuses the loaded entry when one exists and changes only its state. Otherwise it builds a new
   * entry with bill id, image number and creation time. Either way the state becomes recognizing.
   */
  private static DynamicObject createImageQueue(
      String billId, String imagenumber, DynamicObject imageQueue) {
    if (imageQueue == null) {
      imageQueue = BusinessDataServiceHelper.newDynamicObject("task_imagequeue");
      imageQueue.set("billid", billId);
      imageQueue.set("imagenumber", imagenumber);
      imageQueue.set("state", "recognizing");
      imageQueue.set("creatime", new Date());
    } else {
      imageQueue.set("state", "recognizing");
    }
    return imageQueue;
  }

  /**
   * Finds the bill-image mapping row for this bill and image number; saveInvoiceMaintain reads its
   * billnumber.
   */
  public static DynamicObject getBillNoFromBillImageMap(String billId, String imagenumber) {
    QFilter filterBillId = new QFilter("billid", "=", billId);
    QFilter filterImageNumber = new QFilter("imagenumber", "=", imagenumber);

    return BusinessDataServiceHelper.loadSingle(
        "task_billimagemap",
        "id,billnumber,billtype",
        new QFilter[] {filterBillId, filterImageNumber});
  }
}
