package app.model;

/**
 * 占位 模块类
 */
public class PlaceholderModel {
}
