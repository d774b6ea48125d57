/*
 * Exposes a POST endpoint that records leave or overtime periods in one user's work calendar over
 * a date range. The handler converts both dates, runs four checks in a fixed order and, on
 * success, passes the arguments to WorkCalendarServiceHelper with the type string turned into an
 * SscTimeOp. The checks share state with the handler through the errCode and errMessage fields: a
 * failing check sets both and returns false, and the handler then returns them as the failure
 * result.
 */
package kd.ssc.task.api.workcalendar;

import java.text.ParseException;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.validation.constraints.NotEmpty;
import javax.validation.constraints.NotNull;
import javax.validation.constraints.Positive;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.openapi.common.custom.annotation.ApiController;
import kd.bos.openapi.common.custom.annotation.ApiErrorCode;
import kd.bos.openapi.common.custom.annotation.ApiErrorCodes;
import kd.bos.openapi.common.custom.annotation.ApiMapping;
import kd.bos.openapi.common.custom.annotation.ApiParam;
import kd.bos.openapi.common.custom.annotation.ApiPostMapping;
import kd.bos.openapi.common.result.CustomApiResult;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.ssc.enums.workcalendar.SscTimeOp;
import kd.ssc.task.common.workcalendar.WorkCalendarServiceHelper;
import kd.ssc.task.util.DateUtil;

import org.hibernate.validator.constraints.Length;

/**
 * 工作日历接口
 */
@ApiController(value = "ssc", desc = "共享中心工作日历服务接口")
@ApiMapping(value = "/workcalendar")
public class WorkCalendarApiController {

    /**
     * Allowed timeOpType strings are the values of these four SscTimeOp constants;
     * validateTimeOpType matches them by exact string equality through List.contains.
     */
    private static final List<String> timeOpTypes = Arrays.asList(SscTimeOp.ASKFORLEAVE.getValue(),
            SscTimeOp.CANCLELEAVE.getValue(), SscTimeOp.OVERTIME.getValue(), SscTimeOp.CANCLEOVERTIME.getValue());
    /**
     * Set only by a failing check and read right after validate returns false; a successful call
     * leaves any earlier values untouched.
     */
    private String errCode;
    private String errMessage;

    @ApiPostMapping(value = "/updateUserWorkTime", desc = "工作日历请假&加班接口")
    @ApiErrorCodes({
            @ApiErrorCode(code = "001", desc = "参数不合法") })
    public CustomApiResult<?> updateUserWorkTime(@NotNull @Positive @ApiParam(value = "共享中心id", required = true) Long sscid,
                                                 @NotNull @Positive @ApiParam(value = "用户组id", required = true) Long userGroupId,
                                                 @NotNull @Positive @ApiParam(value = "用户id", required = true) Long userId,
                                                 @NotNull @ApiParam(value = "起始日期，格式yyyy-MM-dd", required = true, example="2022-11-20") Date startDate,
                                                 @NotNull @ApiParam(value = "结束日期，格式yyyy-MM-dd", required = true, example="2022-11-25") Date endDate,
                                                 @NotEmpty @Length(max=1) @ApiParam(value = "时间段类型，'1'请假，'2'销假，'3'加班，'4'取消加班", required = true,example = "3") String timeOpType,
                                                 @NotNull @ApiParam(value = "时间段集合，[\"19:00-21:00\"]，若timeOpType='1'，则表示从startDate至endDate的每天19:00-21:00加班", required = true) List<String> timeIntervals) {
        Date startDate_;
        Date endDate_;
        try {
            // Both dates pass through DateUtil.getCurDateForm before any check, and only the
            // converted values are validated and forwarded. A ParseException from either
            // conversion ends the call with code 001.
            startDate_ = DateUtil.getCurDateForm(startDate, true);
            endDate_ = DateUtil.getCurDateForm(endDate, true);
        } catch (ParseException e) {
            return CustomApiResult.fail("001", ResManager.loadKDString("日期格式转换异常","WorkCalendarApiController_0","ssc-task-webapi", new Object[0]));
        }

        if(!validate(sscid, userGroupId, userId, startDate_, endDate_, timeOpType, timeIntervals)) {
            return CustomApiResult.fail(errCode, errMessage);
        }

        // SscTimeOp.getSscTimeOp maps the already validated string to its constant. The helper's
        // outcome is not inspected, so the response below reports success once this call returns
        // without throwing.
        WorkCalendarServiceHelper.updateUserWorkTime(sscid, userGroupId, userId, startDate_, endDate_, SscTimeOp.getSscTimeOp(timeOpType), timeIntervals);

        CustomApiResult<?> result = new CustomApiResult<>();
        result.setStatus(true);
        result.setMessage(ResManager.loadKDString("工作日历更新成功","WorkCalendarApiController_7","ssc-task-webapi", new Object[0]));
        return result;
    }

    /**
     * Runs the checks in the order user, date range, type, intervals and stops at the first
     * failure, so errCode and errMessage describe only that first problem and later checks are
     * skipped.
     */
    private boolean validate(Long sscid, Long userGroupId, Long userId, Date startDate, Date endDate, String timeOpType,
                             List<String> timeIntervals) {
        if(!validateUser(sscid, userGroupId, userId)) {
            return false;
        }
        if(!validateDateRange(startDate, endDate)) {
            return false;
        }
        if(!validateTimeOpType(timeOpType)) {
            return false;
        }
        if(!validateTimeIntervals(timeIntervals)) {
            return false;
        }
        return true;
    }

    private boolean validateUser(Long sscid, Long userGroupId, Long userId) {
        // All three filters are applied together, so the check passes only when a single
        // task_usergroup record has this id, was created under this sscid and has an entry row
        // whose userfield is this userId.
        QFilter idFil = new QFilter("id", "=", userGroupId);
        QFilter sscidFil = new QFilter("createorg", "=", sscid);
        QFilter userIdFil = new QFilter("entryentity.userfield", "=", userId);
        boolean isExist = QueryServiceHelper.exists("task_usergroup", new QFilter[]{ idFil,sscidFil,userIdFil });
        if(!isExist) {
            errCode = "001";
            errMessage = ResManager.loadKDString("未查询到共享中心用户组的人员数据，请检查入参sscid，userGroupId，userId","WorkCalendarApiController_1","ssc-task-webapi", new Object[0]);
        }
        return isExist;
    }

    private boolean validateDateRange(Date startDate, Date endDate) {
        // Equal dates pass, so a one-day range is allowed; only a start strictly after the end
        // fails.
        if(startDate.after(endDate)) {
            errCode = "001";
            errMessage = ResManager.loadKDString("startDate应小于等于endDate","WorkCalendarApiController_2","ssc-task-webapi", new Object[0]);
            return false;
        }
        return true;
    }

    private boolean validateTimeOpType(String timeOpType) {
        if (!timeOpTypes.contains(timeOpType)) {
            errCode = "001";
            errMessage = ResManager.loadKDString("参数timeOpType错误，仅支持'1'、'2'、'3'、'4'","WorkCalendarApiController_3","ssc-task-webapi", new Object[0]);
            return false;
        }
        return true;
    }

    /**
     * 校验时间段合法性,起始时间格式为 XX:XX，时间间隔精度精确到分钟，且结束时间不能超过 XX:YY=23:59
     */
    private boolean validateTimeIntervals(List<String> timeIntervals) {
        // The begin hour may have one or two digits and the end hour exactly two, so 9:00-18:00
        // matches but 09:00-9:30 does not. The minute fields must be two digits, but the pattern
        // does not check their range.
        Pattern p = Pattern.compile("^\\d{1,2}:\\d{2}-\\d{2}:\\d{2}$");
        for(String interval : timeIntervals) {
            Matcher matcher = p.matcher(interval);
            if(!matcher.matches()) {
                errCode = "001";
                errMessage = String.format(ResManager.loadKDString("参数timeIntervals格式校验错误：%s","WorkCalendarApiController_4","ssc-task-webapi", new Object[0]), interval);
                return false;
            }
            String[] timeArr = interval.split("-");
            String[] beginArr = timeArr[0].split(":");
            String[] endArr = timeArr[1].split(":");
            // Times become minutes since midnight: 19:00-21:00 gives 1140 and 1260, which passes
            // both checks below.
            int beginMinutes = Integer.parseInt(beginArr[0]) * 60 + Integer.parseInt(beginArr[1]);
            int endMinutes = Integer.parseInt(endArr[0]) * 60 + Integer.parseInt(endArr[1]);
            // 1439 is 23:59, so 23:00-24:00 gives 1440 and fails. The start needs no separate
            // bound, because any start above 1439 also fails the next check.
            if(endMinutes > 1439) {
                errCode = "001";
                errMessage = String.format(ResManager.loadKDString("参数timeIntervals的时间格式错误：%s，不能超过23:59","WorkCalendarApiController_5","ssc-task-webapi", new Object[0]), interval);
                return false;
            }
            // Zero-length and reversed intervals fail: 10:00-10:00 gives 600 >= 600. An empty list
            // skips the loop and passes.
            if(beginMinutes >= endMinutes) {
                errCode = "001";
                errMessage = String.format(ResManager.loadKDString("参数timeIntervals的时间区间错误：%s","WorkCalendarApiController_6","ssc-task-webapi", new Object[0]), interval);
                return false;
            }
        }
        return true;
    }
}
