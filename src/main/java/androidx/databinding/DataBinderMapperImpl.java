package androidx.databinding;

/**
 * The app-level mapper that DataBindingUtil loads: the app module's mapper, which brings in the
 * libraries' mappers.
 */
public class DataBinderMapperImpl extends MergedDataBinderMapper {
  DataBinderMapperImpl() {
    addMapper(new com.example.cabinet.DataBinderMapperImpl());
  }
}
