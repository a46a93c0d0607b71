/*
 * Holds static ReverseFlowMetaWebReaderCode instances, one from this package and one in the nested
 * javascript class, each built from RoutesPrefix.byNamePrefix().
 */
package cytevo.reader.flowmeta;

import cytevo.RoutesPrefix;

/** 流程元数据Web读取 */
public class routes {
  public static final cytevo.reader.flowmeta.ReverseFlowMetaWebReaderCode FlowMetaWebReaderCode = new cytevo.reader.flowmeta.ReverseFlowMetaWebReaderCode(RoutesPrefix.byNamePrefix());
  public static class javascript {
    
    /**
     * A separate type, initialized only on the nested class's first use, so it calls
     * byNamePrefix() apart from the outer field.
     */
    public static final cytevo.reader.flowmeta.javascript.ReverseFlowMetaWebReaderCode FlowMetaWebReaderCode = new cytevo.reader.flowmeta.javascript.ReverseFlowMetaWebReaderCode(RoutesPrefix.byNamePrefix());
    
  }
  
}
