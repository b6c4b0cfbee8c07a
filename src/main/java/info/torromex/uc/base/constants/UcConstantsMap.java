/*
 * Lookup tables of user types, user statuses, log levels and API method display names, each held
 * in a public static collection that its getter fills and returns. The getters return the shared
 * instance, not a copy, and a field read directly stays empty until its getter has run once.
 */
package info.torromex.uc.base.constants;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * @Description: UC常量,枚举值
 */
public class UcConstantsMap {

    //1=教师; 2=教工; 3=学生;
    public static Map<Integer,String> userTypeMap = new LinkedHashMap<>();
    /**
     * Keys 1 to 3; calling again re-puts the same entries, so the map does not grow.
     */
    public static Map<Integer,String> getUserTypeMap(){
        userTypeMap.put(1,"教师");
        userTypeMap.put(2,"教工");
        userTypeMap.put(3,"学生");
        return userTypeMap;
    }

    //1=在职; 2=离职; 3=在校 4=离校
    public static Map<Integer,String> userStatusMap = new LinkedHashMap<>();
    /**
     * Codes 1 and 2 are staff statuses and 3 and 4 student statuses; the two maps below each hold
     * one half.
     */
    public static Map<Integer,String> getUserStatusMap(){
        userStatusMap.put(1,"在职");
        userStatusMap.put(2,"离职");
        userStatusMap.put(3,"在校");
        userStatusMap.put(4,"离校");
        return userStatusMap;
    }
    public static Map<Integer,String> studentStatusMap = new LinkedHashMap<>();
    public static Map<Integer,String> getStudentStatusMap(){
        studentStatusMap.put(3,"在校");
        studentStatusMap.put(4,"离校");
        return studentStatusMap;
    }
    public static Map<Integer,String> teacherStatusMap = new LinkedHashMap<>();
    public static Map<Integer,String> getTeacherStatusMap(){
        teacherStatusMap.put(1,"在职");
        teacherStatusMap.put(2,"离职");
        return teacherStatusMap;
    }

    //all trace debug info warn error fatal off
    public static List<String> logLevel = new ArrayList<>();
    public static List<String> getLogLevelList(){
        // Filled only while empty, so repeated calls keep eight entries in order from ALL through
        // OFF.
        if(logLevel.size() == 0){
            logLevel.add("ALL");
            logLevel.add("TRACE");
            logLevel.add("DEBUG");
            logLevel.add("INFO");
            logLevel.add("WARN");
            logLevel.add("ERROR");
            logLevel.add("FATAL");
            logLevel.add("OFF");
        }
        return logLevel;
    }

    public static Map<String,String> apiMethodNameMap = new LinkedHashMap<>();
    public static Map<String,String> getApiMethodNameMap(){
        apiMethodNameMap.put("schoolList","获取学校列表信息");
        apiMethodNameMap.put("getSchoolInfo","获取学校信息");
        apiMethodNameMap.put("login","用户登录");
        // This second put for "schoolList" replaces the first value but keeps that entry's first
        // position in iteration order.
        apiMethodNameMap.put("schoolList","获取学校列表");
        apiMethodNameMap.put("logout","用户退出");
        apiMethodNameMap.put("getInfo","获取用户信息");
        apiMethodNameMap.put("updatePassword","修改密码");
        apiMethodNameMap.put("resetPassword","重置密码");
        apiMethodNameMap.put("getByUserGroup","获取用户组下的用户信息");
        apiMethodNameMap.put("getUserInfoBySchoolCode","获取学校下的用户信息");
        apiMethodNameMap.put("getCollegeInfoBySchoolCode","获取学校下的学院信息");
        apiMethodNameMap.put("getGradeInfoBySchoolCode","获取学校下的年级信息");
        apiMethodNameMap.put("getClassInfoByCollege","获取学院下的班级信息");
        apiMethodNameMap.put("getUserInfoByCollege","获取学院下的用户信息");
        apiMethodNameMap.put("getUserInfoBySpecialCondition","获取全部非学生的用户信息(单系统)");
        apiMethodNameMap.put("getClassInfoBySchoolCode","获取学校下的班级信息");
        apiMethodNameMap.put("addUser","添加用户");
        apiMethodNameMap.put("updateUser","修改用户");
        return apiMethodNameMap;
    }
}
