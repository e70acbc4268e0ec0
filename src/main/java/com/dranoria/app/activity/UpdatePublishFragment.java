package com.dranoria.app.activity;

/**
 * 类名：UpdatePublishFragment
 * 功能：发布信息表单（首页发布 PublishKindFragment from=home、老首页 PersonInfoModuleListFragment tag=module），
 * 表单、提交与返回都由 UpdateMyPublishFragment 按参数处理
 */
public class UpdatePublishFragment extends UpdateMyPublishFragment {
}
