/*
 * Maps objects to table rows by reflection: fields marked Colonne name the columns, and the
 * class's Table annotation names the table. save inserts an object's non-null fields, and
 * get_allWith_criteriaINTERV uses a sample object's non-null fields as equality filters, then adds
 * raw conditions, ordering and paging, and builds one new instance per row. Both methods work
 * through the Connection passed to them, not the stored one.
 */
package mg.ITU.DAO.generique;

import java.lang.reflect.Field;
import java.sql.*;
import java.util.*;
import mg.ITU.DAO.annotation.*;

/** Generic_DAO over JDBC; its caller closes the connection. */
public class DAO implements Generic_DAO
{
    private final Connection connection;

    public DAO(Connection connection) { this.connection = connection; }

    public Connection getConnection() { return connection; }

    public int save(Connection c, Object objet) throws Exception
    {
        Map<String, Object> columns = nonNull(objet);
        // The LinkedHashMap keeps column order, so the n-th ? receives the n-th value.
        String sql = "INSERT INTO " + objet.getClass().getAnnotation(Table.class).value() + " (" + String.join(", ", columns.keySet()) + ") VALUES (" + String.join(", ", Collections.nCopies(columns.size(), "?")) + ")";
        try (PreparedStatement ps = c.prepareStatement(sql)) { int i = 0; for (Object v : columns.values()) ps.setObject(++i, v); return ps.executeUpdate(); }
    }

    public ArrayList<Object> get_allWith_criteriaINTERV(Connection c, Object objet, String criteria, Pagination pagination, Object[][] orderBy, String[] interComparatif) throws Exception
    {
        Map<String, Object> columns = nonNull(objet);
        List<Object> values = new ArrayList<>(columns.values());
        // For columns a and b with criteria "x > 1" this gives " WHERE (a = ?) AND (b = ?) AND (x
        // > 1)"; with no conditions it is empty.
        StringJoiner condition = new StringJoiner(") AND (", " WHERE (", ")").setEmptyValue(""), order = new StringJoiner(", ", " ORDER BY ", "").setEmptyValue("");
        for (String column : columns.keySet()) condition.add(column + " = ?");
        if (interComparatif != null) for (String inter : interComparatif) condition.add(inter);
        if (criteria != null) condition.add(criteria);
        // Each entry's first element is used as the column and its second as the direction, both
        // inserted as text.
        if (orderBy != null) for (Object[] o : orderBy) order.add(o[0] + " " + o[1]);
        String sql = "SELECT * FROM " + objet.getClass().getAnnotation(Table.class).value() + condition + order;
        // Page 3 with taille 10 gives LIMIT 10 OFFSET 20; these values follow the filter values so
        // the placeholders line up.
        if (pagination != null) { sql += " LIMIT ? OFFSET ?"; values.add(pagination.taille); values.add((pagination.page - 1) * pagination.taille); }
        ArrayList<Object> list = new ArrayList<>();
        try (PreparedStatement ps = c.prepareStatement(sql))
        {
            int i = 0;
            for (Object v : values) ps.setObject(++i, v);
            ResultSet rs = ps.executeQuery();
            while (rs.next())
            {
                // Requires an accessible no-argument constructor.
                Object o = objet.getClass().newInstance();
                for (Field f : fields(objet)) f.set(o, rs.getObject(f.getAnnotation(Colonne.class).value(), f.getType()));
                list.add(o);
            }
        }
        return list;
    }

    private static List<Field> fields(Object objet)
    {
        List<Field> fields = new ArrayList<>();
        for (Field f : objet.getClass().getDeclaredFields()) if (f.isAnnotationPresent(Colonne.class)) { f.setAccessible(true); fields.add(f); }
        return fields;
    }

    private static Map<String, Object> nonNull(Object objet) throws Exception
    {
        Map<String, Object> columns = new LinkedHashMap<>();
        // Null fields are neither inserted nor filtered on; primitive fields are boxed, so they
        // are never skipped.
        for (Field f : fields(objet)) if (f.get(objet) != null) columns.put(f.getAnnotation(Colonne.class).value(), f.get(objet));
        return columns;
    }
}
