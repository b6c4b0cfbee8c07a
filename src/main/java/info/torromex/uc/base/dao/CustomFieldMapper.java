package info.torromex.uc.base.dao;

import info.torromex.uc.base.entity.CustomField;
import info.torromex.uc.web.module.common.page.Pager;

import java.util.List;

import net.sf.json.JSONArray;

import org.apache.ibatis.annotations.Param;
import org.springframework.stereotype.Repository;

@Repository("customFieldMapper")
public interface CustomFieldMapper extends BaseMapper {
    /**
     * Pass getCount the same condition so the total matches these pages.
     */
    List<CustomField> findPageList(@Param("pager") Pager<CustomField> pager, @Param("condition") JSONArray condition);

    Long getCount(@Param("condition") JSONArray condition);

    int insert(CustomField customField);

    CustomField findByPrimaryKey(String customFieldUuid);

    /**
     * Returns nothing, unlike most mappers here, so the caller cannot tell whether a row matched
     * the key.
     */
    void updateByPrimaryKey(CustomField customField);

    void deleteByPrimaryKey(String customFieldUuid);

    /**
     * 根据学校查找所有的item
     *
     * @param schoolCode 学校代码
     * @return 字段信息
     */
    List<CustomField> findAllBySchoolCode(@Param("schoolCode") String schoolCode);

    /**
     * 根据名称和学校代码查找自定义字段
     *
     * @param schoolCode 学校代码
     * @param fieldName  字段名称
     * @return 字段信息
     */
    CustomField findBySchoolCodeAndFieldName(@Param("schoolCode") String schoolCode,
                                             @Param("fieldName") String fieldName);

    /**
     * Returns one field with this code (either one, should a school have two), or null when there is
     * none.
     */
    CustomField findBySchoolCodeAndFieldCode(@Param("schoolCode") String schoolCode,
                                             @Param("fieldCode") String fieldCode);
}
