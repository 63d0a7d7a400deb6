package app.vr.skybox;

// 仅用作SkyBoxManager构造函数的参数类型
public class EmptyTag {
}
