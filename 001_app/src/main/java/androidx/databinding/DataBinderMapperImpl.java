package androidx.databinding;

/**
 * The mapper that DataBindingUtil creates, which data binding generates for the app: it hands each layout to
 * the app's mapper (jp.co.lantera.DataBinderMapperImpl), which also brings in the library's one.
 */
public class DataBinderMapperImpl extends MergedDataBinderMapper {
    DataBinderMapperImpl() {
        addMapper(new jp.co.lantera.DataBinderMapperImpl());
    }
}
