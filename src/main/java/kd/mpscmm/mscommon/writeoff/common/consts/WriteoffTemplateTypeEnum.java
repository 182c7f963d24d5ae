/*
 * The three record templates that the engine branches on when it reads or writes records.
 */
package kd.mpscmm.mscommon.writeoff.common.consts;

public enum WriteoffTemplateTypeEnum {
    TEMPLATE_MAIN_ASSIST, TEMPLATE_UP_DOWN, TEMPLATE_LEFT_RIGHT
}
